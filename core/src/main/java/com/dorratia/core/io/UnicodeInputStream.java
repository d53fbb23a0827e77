/*
 * Wraps the source in a PushbackInputStream that can hold 4 bytes. The first read or getEncoding
 * call runs checkBom once. checkBom reads up to four bytes, matches them against the BOMs and
 * pushes back every byte after the BOM. Only read(), read(byte[],int,int) and close are
 * overridden; other calls use the InputStream defaults.
 */
package com.dorratia.core.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;

/**
 * 识别并跳过 Unicode BOM 的输入流. 有 BOM 时 getEncoding() 给出 BOM 对应的编码, 否则给出默认编码.
 */
public class UnicodeInputStream extends InputStream {
	private static final int BOM_SIZE = 4;

	private final PushbackInputStream in;
	private final String defaultEnc;
	private String encoding;
	/**
	 * Makes the detection happen only once, however many reads or getEncoding calls follow.
	 */
	private boolean checked = false;

	public UnicodeInputStream(InputStream in, String defaultEnc) {
		this.in = new PushbackInputStream(in, BOM_SIZE);
		this.defaultEnc = defaultEnc;
	}

	/**
	 * @return BOM 表示的编码, 没有 BOM 时为构造时给的默认编码
	 */
	public String getEncoding() throws IOException {
		checkBom();
		return encoding;
	}

	private void checkBom() throws IOException {
		if (checked) {
			return;
		}
		checked = true;
		byte[] b = new byte[BOM_SIZE];
		int n = 0;
		int r;
		// Reads in a loop because read may return fewer bytes than asked; it stops at end of
		// stream, so a 2-byte stream leaves n = 2.
		while (n < BOM_SIZE && (r = in.read(b, n, BOM_SIZE - n)) > 0) {
			n += r;
		}
		int bomLen;
		// UTF-32 is tested before UTF-16 because the UTF-32LE mark FF FE 00 00 begins with the
		// UTF-16LE mark FF FE.
		if (n >= 4 && b[0] == 0 && b[1] == 0 && (b[2] & 0xFF) == 0xFE && (b[3] & 0xFF) == 0xFF) {
			encoding = "UTF-32BE";
			bomLen = 4;
		} else if (n >= 4 && (b[0] & 0xFF) == 0xFF && (b[1] & 0xFF) == 0xFE && b[2] == 0 && b[3] == 0) {
			encoding = "UTF-32LE";
			bomLen = 4;
		} else if (n >= 3 && (b[0] & 0xFF) == 0xEF && (b[1] & 0xFF) == 0xBB && (b[2] & 0xFF) == 0xBF) {
			encoding = "UTF-8";
			bomLen = 3;
		} else if (n >= 2 && (b[0] & 0xFF) == 0xFE && (b[1] & 0xFF) == 0xFF) {
			encoding = "UTF-16BE";
			bomLen = 2;
		} else if (n >= 2 && (b[0] & 0xFF) == 0xFF && (b[1] & 0xFF) == 0xFE) {
			encoding = "UTF-16LE";
			bomLen = 2;
		} else {
			// With no match the default from the constructor is used, which may be null.
			encoding = defaultEnc;
			bomLen = 0;
		}
		// For example, EF BB BF 41 gives n = 4 and bomLen = 3, so only 41 is pushed back; without
		// a BOM all n bytes go back, which the 4-byte buffer can hold.
		if (n > bomLen) {
			in.unread(b, bomLen, n - bomLen);
		}
	}

	@Override
	public int read() throws IOException {
		checkBom();
		return in.read();
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		checkBom();
		return in.read(b, off, len);
	}

	@Override
	public void close() throws IOException {
		in.close();
	}
}
