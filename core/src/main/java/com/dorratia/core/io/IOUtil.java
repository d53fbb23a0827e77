/*
 * Static helper that copies one stream into another and closes both afterwards.
 */
package com.dorratia.core.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 流工具.
 */
public class IOUtil {

	private IOUtil() {
	}

	/**
	 * 把输入流全部拷贝到输出流, 结束后(包括出错时)关闭两个流.
	 *
	 * @param in 输入流, 为 null 时只关闭输出流
	 * @param out 输出流
	 */
	public static void copyStream(InputStream in, OutputStream out) throws IOException {
		// Try-with-resources accepts a null in and simply skips closing it.
		try (InputStream i = in; OutputStream o = out) {
			if (i != null) {
				i.transferTo(o);
			}
			// flush runs even when in is null, so out must not be null.
			o.flush();
		}
	}
}
