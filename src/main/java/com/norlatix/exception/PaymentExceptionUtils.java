/*
 * Holder class that cannot be instantiated, because its private constructor blocks creating
 * instances.
 */
package com.norlatix.exception;

public final class PaymentExceptionUtils {
    private PaymentExceptionUtils() {
    }

}
