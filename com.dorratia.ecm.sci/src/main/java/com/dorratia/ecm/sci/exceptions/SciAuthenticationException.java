/*
 * Exception for a failed login identity check; the no-argument form carries a fixed Chinese
 * message saying the login name and password do not match and asking the user to re-enter them.
 */
package com.dorratia.ecm.sci.exceptions;

/**
 * 关于登录身份校验的异常.
 *
 */
public class SciAuthenticationException extends SciException {
    private static final long serialVersionUID = 1L;

    /**
     * 默认的异常，用于输出登录错误的提示信息
     */
    public SciAuthenticationException() {
        super("登录失败：登录名和密码不匹配，请重新输入!");
    }

    /**
     * The cause is kept by SciException, which returns it from getCause.
     */
    public SciAuthenticationException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * 构造函数
     * 
     * @param message 信息
     */
    public SciAuthenticationException(String message) {
        super(message);
    }

    /**
     * 构造函数
     * 
     * @param cause 异常对象
     */
    public SciAuthenticationException(Throwable cause) {
        super(cause);
    }
}
