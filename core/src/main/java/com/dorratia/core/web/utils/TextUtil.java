/*
 * Encodes bytes as standard Base64 text with the JDK encoder.
 */
package com.dorratia.core.web.utils;

import java.io.IOException;
import java.util.Base64;

/**
 * 文本编码工具.
 */
public class TextUtil {

	private TextUtil() {
	}

	/**
	 * 标准 Base64 编码 (带 '=' 填充, 不换行).
	 */
	public static String encodeBytesBase64String(byte[] bytes) throws IOException {
		// Null input is reported as an IOException; an empty array encodes to "".
		if (bytes == null) {
			throw new IOException("No bytes to encode");
		}
		return Base64.getEncoder().encodeToString(bytes);
	}
}
