package com.galtenor.kxqp.sdk;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Invocation handler that keeps a target object; the base {@link #invoke}
 * calls the method on the given receiver and rethrows the cause of a failed call.
 */
class TargetInvocationHandler implements InvocationHandler {

    /**
     * The target of this invocation.
     */
     public final Object target;

    /**
     * Create a new invocation handler for the given target.
     * @param target to delegate calls to
     */
    public TargetInvocationHandler(Object target) {
        this.target = target;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args)
    		throws IllegalAccessException, InvocationTargetException
    {
        try {
            return method.invoke(proxy, args);
        } catch (InvocationTargetException e) {
            throw TargetInvocationHandler.<RuntimeException>sneakyThrow(e.getTargetException());
        }
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
