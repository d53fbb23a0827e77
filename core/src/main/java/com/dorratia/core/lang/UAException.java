/*
 * Checked exception root whose four constructors pass straight to Exception.
 */
package com.dorratia.core.lang;

/**
 * 应用的受检异常基类.
 */
public class UAException extends Exception {
	private static final long serialVersionUID = 1L;

	public UAException() {
		super();
	}

	public UAException(String message) {
		super(message);
	}

	public UAException(String message, Throwable cause) {
		super(message, cause);
	}

	public UAException(Throwable cause) {
		super(cause);
	}
}
