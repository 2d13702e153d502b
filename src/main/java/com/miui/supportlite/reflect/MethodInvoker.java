/*
 * Wraps one reflected method for repeated calls. create looks the method up by name and parameter
 * types, makes it accessible and stores it. Each typed invoke method then calls it on a receiver
 * with the given arguments and unboxes the result. Lookup failures come out as
 * MethodLookupException and call failures as InvocationException, both unchecked.
 */
package com.miui.supportlite.reflect;

import java.lang.reflect.Method;

public class MethodInvoker
{
    /**
     * Set once by create; every invoke method calls through it.
     */
    private Method method;

    /**
     * Private so that instances come only from create, which always sets method before returning.
     */
    private MethodInvoker()
    {
    }

    public static MethodInvoker create(Class<?> clazz, String methodName, Class<?> returnType, Class<?>... parameterTypes)
            throws MethodLookupException
    {
        MethodInvoker invoker = new MethodInvoker();
        try
        {
            // getDeclaredMethod finds only methods declared on clazz itself, not inherited ones. A
            // wrong name or wrong parameter types throws NoSuchMethodException, which is wrapped
            // below.
            invoker.method = clazz.getDeclaredMethod(methodName, parameterTypes);
            // Lets private or otherwise inaccessible methods be called; without it, invoke would
            // fail with IllegalAccessException.
            invoker.method.setAccessible(true);
        }
        catch (Exception e)
        {
            // Catches every Exception, including a SecurityException from setAccessible, and
            // rethrows it unchecked with the cause kept.
            throw new MethodLookupException(e);
        }
        return invoker;
    }

    public boolean invokeBoolean(Class<?> returnType, Object thiz, Object... args) throws IllegalArgumentException
    {
        try
        {
            // A result of another type makes the unboxing cast throw ClassCastException, and a
            // null result throws NullPointerException; both are wrapped like any other failure. An
            // exception thrown by the target arrives as an InvocationTargetException, so the
            // original is the cause of the cause.
            return (Boolean) this.method.invoke(thiz, args);
        }
        catch (Exception e)
        {
            // An IllegalArgumentException from invoke, such as from a wrong argument count, is
            // also caught here and wrapped.
            throw new InvocationException(e);
        }
    }

    public byte invokeByte(Class<?> returnType, Object thiz, Object... args) throws IllegalArgumentException
    {
        try
        {
            return (Byte) this.method.invoke(thiz, args);
        }
        catch (Exception e)
        {
            throw new InvocationException(e);
        }
    }

    public char invokeChar(Class<?> returnType, Object thiz, Object... args) throws IllegalArgumentException
    {
        try
        {
            return (Character) this.method.invoke(thiz, args);
        }
        catch (Exception e)
        {
            throw new InvocationException(e);
        }
    }

    public double invokeDouble(Class<?> returnType, Object thiz, Object... args) throws IllegalArgumentException
    {
        try
        {
            return (Double) this.method.invoke(thiz, args);
        }
        catch (Exception e)
        {
            throw new InvocationException(e);
        }
    }

    public float invokeFloat(Class<?> returnType, Object thiz, Object... args) throws IllegalArgumentException
    {
        try
        {
            return (Float) this.method.invoke(thiz, args);
        }
        catch (Exception e)
        {
            throw new InvocationException(e);
        }
    }

    public int invokeInt(Class<?> returnType, Object thiz, Object... args) throws IllegalArgumentException
    {
        try
        {
            return (Integer) this.method.invoke(thiz, args);
        }
        catch (Exception e)
        {
            throw new InvocationException(e);
        }
    }

    public long invokeLong(Class<?> returnType, Object thiz, Object... args) throws IllegalArgumentException
    {
        try
        {
            return (Long) this.method.invoke(thiz, args);
        }
        catch (Exception e)
        {
            throw new InvocationException(e);
        }
    }

    public Object invokeObject(Class<?> returnType, Object thiz, Object... args) throws IllegalArgumentException
    {
        try
        {
            // Returns the result without unboxing; for a void method this is null.
            return this.method.invoke(thiz, args);
        }
        catch (Exception e)
        {
            throw new InvocationException(e);
        }
    }

    public short invokeShort(Class<?> returnType, Object thiz, Object... args) throws IllegalArgumentException
    {
        try
        {
            return (Short) this.method.invoke(thiz, args);
        }
        catch (Exception e)
        {
            throw new InvocationException(e);
        }
    }

    public void invokeVoid(Class<?> returnType, Object thiz, Object... args)
    {
        try
        {
            // Any result is discarded; failures are still wrapped.
            this.method.invoke(thiz, args);
        }
        catch (Exception e)
        {
            throw new InvocationException(e);
        }
    }
}
