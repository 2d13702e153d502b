/*
 * Subtype of InvocationException that MethodInvoker.create throws when a method cannot be found or
 * made accessible, so callers can catch lookup failures apart from call failures or catch both
 * together.
 */
package com.miui.supportlite.reflect;

public class MethodLookupException extends InvocationException
{
    private static final long serialVersionUID = -7034897190745766942L;

    public MethodLookupException()
    {
        super();
    }

    public MethodLookupException(String detailMessage)
    {
        super(detailMessage);
    }

    public MethodLookupException(String detailMessage, Throwable throwable)
    {
        super(detailMessage, throwable);
    }

    public MethodLookupException(Throwable throwable)
    {
        super(throwable);
    }
}
