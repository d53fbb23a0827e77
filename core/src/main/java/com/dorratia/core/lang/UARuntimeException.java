/*
 * Unchecked exception root offering only the no-argument constructor.
 */
package com.dorratia.core.lang;

/**
 * 应用的非受检异常基类.
 */
public class UARuntimeException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public UARuntimeException() {
		super();
	}
}
