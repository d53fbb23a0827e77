/*
 * Stand-in for JUnique (it.sauronsoftware.junique, a single-instance library that no registry serves).
 * It keeps the calls the program makes: a lock per id - a lock file in ~/.junique taken with
 * FileChannel.tryLock, held until the process ends - and a loopback message channel - a ServerSocket
 * on 127.0.0.1 whose port is written beside the lock file, so that a later process can hand its
 * message to the lock holder's MessageHandler.
 */
package it.sauronsoftware.junique;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

public class JUnique {
	private static final File DIR = new File(System.getProperty("user.home"), ".junique");

	/** locks held by this process, by id (kept so that they are not released by the GC) */
	private static final Map<String, FileLock> locks = new HashMap<String, FileLock>();

	private JUnique() {
	}

	/**
	 * Takes the lock of the id for this process and starts receiving messages for it.
	 * 
	 * @throws AlreadyLockedException
	 *           the lock is held by this or another process
	 */
	public static synchronized void acquireLock(String id, MessageHandler handler) throws AlreadyLockedException {
		FileLock lock;
		try {
			DIR.mkdirs();
			FileChannel channel = new RandomAccessFile(lockFile(id, ".lock"), "rw").getChannel();
			try {
				lock = channel.tryLock();
			} catch (OverlappingFileLockException e) {
				lock = null;
			}
			if (lock == null) {
				channel.close();
				throw new AlreadyLockedException(id);
			}
		} catch (IOException e) {
			throw new IllegalStateException("Cannot lock " + id, e);
		}
		locks.put(id, lock);
		try {
			ServerSocket server = new ServerSocket(0, 10, InetAddress.getLoopbackAddress());
			Files.writeString(lockFile(id, ".port").toPath(), String.valueOf(server.getLocalPort()));
			Thread thread = new Thread(() -> serve(server, handler), "JUnique " + id);
			thread.setDaemon(true);
			thread.start();
		} catch (IOException e) {
			// the lock stays; only the message channel is missing
			System.err.println("JUnique: no message channel for " + id + ": " + e);
		}
	}

	/**
	 * Sends a message to the process that holds the lock of the id.
	 * 
	 * @return the reply of its MessageHandler, or null when there is none or nobody receives
	 */
	public static String sendMessage(String id, String message) {
		try {
			int port = Integer.parseInt(Files.readString(lockFile(id, ".port").toPath()).trim());
			try (Socket socket = new Socket(InetAddress.getLoopbackAddress(), port)) {
				DataOutputStream out = new DataOutputStream(socket.getOutputStream());
				out.writeUTF(message);
				out.flush();
				DataInputStream in = new DataInputStream(socket.getInputStream());
				return in.readBoolean() ? in.readUTF() : null;
			}
		} catch (IOException | NumberFormatException e) {
			return null;
		}
	}

	private static void serve(ServerSocket server, MessageHandler handler) {
		while (true) {
			try (Socket socket = server.accept()) {
				String message = new DataInputStream(socket.getInputStream()).readUTF();
				String reply = handler == null ? null : handler.handle(message);
				DataOutputStream out = new DataOutputStream(socket.getOutputStream());
				out.writeBoolean(reply != null);
				if (reply != null) {
					out.writeUTF(reply);
				}
				out.flush();
			} catch (IOException | RuntimeException e) {
				System.err.println("JUnique: message not delivered: " + e);
			}
		}
	}

	private static File lockFile(String id, String suffix) {
		return new File(DIR, id.replaceAll("[^\\w.-]", "_") + suffix);
	}
}
