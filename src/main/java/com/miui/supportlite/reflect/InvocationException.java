/*
 * Unchecked exception that MethodInvoker uses to wrap failures of reflective calls, so callers
 * need not catch checked reflection exceptions; it adds no state of its own.
 */
package com.miui.supportlite.reflect;

public class InvocationException extends RuntimeException
{
    private static final long serialVersionUID = -7034897190745766941L;

    public InvocationException()
    {
        super();
    }

    public InvocationException(String detailMessage)
    {
        super(detailMessage);
    }

    public InvocationException(String detailMessage, Throwable throwable)
    {
        super(detailMessage, throwable);
    }

    public InvocationException(Throwable throwable)
    {
        super(throwable);
    }
}
