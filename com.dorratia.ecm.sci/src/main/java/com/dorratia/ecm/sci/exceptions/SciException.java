/*
 * Base SCI service exception that keeps its own cause field instead of handing it to UAException,
 * so getCause reports the cause given to whichever constructor was used.
 */
package com.dorratia.ecm.sci.exceptions;

import com.dorratia.core.lang.UAException;

/**
 * SCI 服务异常.
 *
 */
public class SciException extends UAException {
    private static final long serialVersionUID = 1L;

    /**
     * Only the constructors set this; it stays null for the no-argument and message-only forms.
     */
    private final Throwable cause;

    /**
     * 构造函数
     */
    public SciException() {
        super();
        this.cause = null;
    }

    public SciException(String message, Throwable cause) {
        // The message goes to the superclass, but the cause is held only in this class's field.
        super(message);
        this.cause = cause;
    }

    /**
     * 构造函数
     * 
     * @param message 信息
     */
    public SciException(String message) {
        super(message);
        this.cause = null;
    }

    /**
     * 构造函数
     * 
     * @param cause 异常对象
     */
    public SciException(Throwable cause) {
        super();
        this.cause = cause;
    }

    /**
     * Overridden so the cause stored here is the one reported, not any cause the superclass might
     * hold.
     */
    @Override
    public Throwable getCause() {
        return cause;
    }
}
