/*
 * Writes one object to a file with Java serialization. Missing parent directories are created
 * first, and any I/O failure, including a non-serializable object, is wrapped in UAException with
 * the original as cause.
 */
package com.dorratia.core.utils;

import com.dorratia.core.lang.UAException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;

/**
 * 把对象以 Java 序列化格式存入文件 (用 ObjectInputStream 读回).
 */
public class ObjectSaver {

	private ObjectSaver() {
	}

	/**
	 * 存储对象, 文件已存在时覆盖; 上级目录不存在时先创建.
	 */
	public static void saveObject(Object obj, File file) throws UAException {
		// Going through the absolute file gives a bare relative name such as "x.ua" a real parent
		// directory to check.
		File parent = file.getAbsoluteFile().getParentFile();
		if (parent != null && !parent.exists() && !parent.mkdirs()) {
			throw new UAException("创建目录'" + parent + "'失败");
		}
		// FileOutputStream truncates an existing file, so a second save replaces the first.
		// try-with-resources closes the stream on both success and failure.
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
			out.writeObject(obj);
		} catch (IOException ex) {
			throw new UAException("将对象存入文件" + file + "时失败", ex);
		}
	}
}
