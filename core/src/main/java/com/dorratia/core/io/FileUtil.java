/*
 * Turns a file: URL plus a relative path into a File. It tries a proper URI conversion first and
 * falls back to the URL's raw path.
 */
package com.dorratia.core.io;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

/**
 * 文件工具.
 */
public class FileUtil {

	private FileUtil() {
	}

	/**
	 * 把 file: URL 所指的目录(或文件)与相对路径组成文件.
	 * Eclipse 的安装位置 URL 常带未编码的空格, 所以不能转为 URI 时按原样取路径.
	 *
	 * @param base 基准 URL, 须为 file: 协议
	 * @param relPath 相对路径, 可为 null (即 base 本身)
	 * @return 文件; base 为 null 或不是 file: URL 时为 null
	 */
	public static File toFile(URL base, String relPath) {
		if (base == null || !"file".equalsIgnoreCase(base.getProtocol())) {
			return null;
		}
		File file;
		try {
			file = new File(new URI(base.toExternalForm()));
		} catch (URISyntaxException | IllegalArgumentException e) {
			// For example, "file:/C:/Program Files/app/" has a raw space, so new URI fails and the
			// path "/C:/Program Files/app/" is used as it stands.
			file = new File(base.getPath());
		}
		return relPath == null ? file : new File(file, relPath);
	}
}
