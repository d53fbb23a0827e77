/*
 * Reads one Java-serialized object from a file or a stream and turns I/O and missing-class
 * failures into UAException, leaving the cast to the caller.
 */
package com.dorratia.core.reporting.util;

import com.dorratia.core.lang.UAException;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;

public class URLoader {

	public static Object loadObject(File objFile) throws UAException {
		// A missing path or a directory is rejected before any stream is opened.
		if (!(objFile.exists() && objFile.isFile())) {
			throw new UAException("文件不存在", new FileNotFoundException(String.valueOf(objFile)));
		}
		Object obj = null;

		FileInputStream fis = null;
		BufferedInputStream bis = null;
		ObjectInputStream ois = null;

		try {
			fis = new FileInputStream(objFile);
			bis = new BufferedInputStream(fis);
			ois = new ObjectInputStream(bis);
			obj = ois.readObject();
		} catch (IOException ex) {
			throw new UAException("从文件" + objFile + "中加载对象失败", ex);
		} catch (ClassNotFoundException cnfex) {
			throw new UAException("从文件" + objFile + "中加载对象时未找到相应的类: ", cnfex);
		} finally {
			// Closing ois also closes the buffered and file streams beneath it; fis is closed
			// separately for the case where constructing the ObjectInputStream failed.
			if (ois != null) {
				try {
					ois.close();
				} catch (IOException e) {

				}
			}
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {

				}
			}
		}

		return obj;
	}

	public static Object loadObject(InputStream is) throws UAException {
		Object obj = null;
		ObjectInputStream ois = null;

		try {
			ois = new ObjectInputStream(is);
			obj = ois.readObject();
		} catch (IOException ex) {
			throw new UAException("从输入流 中加载对象时失败", ex);
		} catch (ClassNotFoundException cnfex) {
			throw new UAException("从输入流 中加载对象时未找到相应的类", cnfex);
		} finally {
			// Closing ois also closes the caller's stream, so that stream cannot be read again
			// after this call.
			if (ois != null) {
				try {
					ois.close();
				} catch (IOException e) {

				}
			}
		}

		return obj;
	}
}
