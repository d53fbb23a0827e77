/*
 * Exception for a server session timeout, with the same four constructor forms as SciException,
 * each passing its arguments straight through.
 */
package com.dorratia.ecm.sci.exceptions;

/**
 * 服务器发生Session Timeout的异常.
 */
public class SciSessionTimeoutException extends SciException {
    private static final long serialVersionUID = 1L;

    /**
     * 构造函数
     */
    public SciSessionTimeoutException() {
        super();
    }

    /**
     * The cause is stored by SciException and returned from its getCause.
     */
    public SciSessionTimeoutException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * 构造函数
     * 
     * @param message 信息
     */
    public SciSessionTimeoutException(String message) {
        super(message);
    }

    /**
     * 构造函数
     * 
     * @param cause 异常对象
     */
    public SciSessionTimeoutException(Throwable cause) {
        super(cause);
    }
}
