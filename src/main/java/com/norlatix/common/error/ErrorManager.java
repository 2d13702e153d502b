package com.norlatix.common.error;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands an error to the registered handlers of its class (or of a super class), the last
 * registered first, until one of them handles it.
 */
public class ErrorManager {

    public interface ExceptionHandler {
        Class<? extends Throwable> getExceptionClass();

        boolean handle(Throwable throwable, Bundle data, ErrorManager errorManager);
    }

    private final List<ExceptionHandler> handlers = new ArrayList<>();

    /**
     * A null handler is ignored; the same handler can be added twice.
     */
    public ErrorManager addHandler(ExceptionHandler handler) {
        if (handler != null) {
            handlers.add(handler);
        }
        return this;
    }

    /**
     * Removes only the first occurrence of a handler that was added more than once.
     */
    public void removeHandler(ExceptionHandler handler) {
        handlers.remove(handler);
    }

    public boolean dispatch(Throwable throwable, Bundle data) {
        return throwable != null && dispatch(throwable, data, throwable.getClass());
    }

    /**
     * Offers the error to the handlers registered for {@code type} or one of its super classes.
     */
    public boolean dispatch(Throwable throwable, Bundle data, Class<? extends Throwable> type) {
        if (throwable == null) {
            return false;
        }
        // Handlers always get a Bundle, never null.
        Bundle args = data == null ? new Bundle() : data;
        // Walks from the given class up to Throwable, e.g. NoNetworkException, then
        // NetworkUnavailableException, ConnectionException and so on. A super class's handlers run
        // only if no handler of a subclass took the error.
        for (Class<?> c = type; c != null && Throwable.class.isAssignableFrom(c); c = c.getSuperclass()) {
            for (int i = handlers.size() - 1; i >= 0; i--) {
                ExceptionHandler handler = handlers.get(i);
                // A handler matches only its exact class at each level; one that returns false
                // lets the next one try.
                if (handler.getExceptionClass() == c && handler.handle(throwable, args, this)) {
                    return true;
                }
            }
        }
        return false;
    }
}
