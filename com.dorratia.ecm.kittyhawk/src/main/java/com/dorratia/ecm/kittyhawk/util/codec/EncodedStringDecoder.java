/*
 * Wraps an encoded long array without reading it; toString always returns the same fixed
 * placeholder, whatever array was passed.
 */
package com.dorratia.ecm.kittyhawk.util.codec;

/**
 * 编码保存的文字。
 * 程序中的部分文字以编码后的 long 数组保存。本类不解码：toString() 只给出一个占位文字，
 * 其中不含任何原文。
 */
public class EncodedStringDecoder {
	/* 代替所有编码文字的占位文字 */
	private static final String PLACEHOLDER = "[encoded text]";

	/**
	 * @param encoded 编码后的文字，不被解读
	 */
	public EncodedStringDecoder(long[] encoded) {
	}

	@Override
	public String toString() {
		return PLACEHOLDER;
	}
}
