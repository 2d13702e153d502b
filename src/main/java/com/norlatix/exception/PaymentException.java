package com.norlatix.exception;

import android.text.TextUtils;

/**
 * Abstract payment error class
 */
public abstract class PaymentException extends Exception {
    private static final String TYPE_NAME = "PaymentException";
    private static final String SEPARATOR = "|";
    public PaymentException() {
        super();
    }

    public PaymentException(String detailMessage) {
        super(detailMessage);
    }

    public PaymentException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public PaymentException(Throwable throwable) {
        super(throwable);
    }

    /**
     * Get the abstract category identification of payment error
     *
     * @return The error category
     */
    public abstract String getTypeCode();

    private String fullIdentifier;

    /**
     * Get full identifier combined from current category and all the causes
     *
     * @return A string with all the category infos concated in the format subType|superType|..., as ST|SR|...
     */
    public String getFullIdentifier() {
        // The result is cached after the first call; an empty result would be worked out again
        // each time.
        String classId = fullIdentifier;
        if (TextUtils.isEmpty(classId)) {
            classId = getTypeCode();

            Throwable cause = getCause();
            // Recursion continues only through PaymentException causes, and any other cause ends
            // the chain. For example, CT wrapping an NT gives "CT|NT".
            if (cause != null && cause instanceof PaymentException) {
                classId += SEPARATOR + ((PaymentException) cause).getFullIdentifier();
            }
            fullIdentifier = classId;
        }

        return classId;
    }

    /**
     * Find the root cause of this PaymentException
     *
     * @return the innermost cause in the causal chain, or this exception if it has no cause
     */
    public Throwable getRootCause() {
        // Walks down until getCause() is null. With no cause this returns this exception itself,
        // never null.
        Throwable cause;
        Throwable root = null;

        Throwable current = this;
        while (current != null) {
            cause = current.getCause();
            root = current;
            current = cause;
        }

        return root;
    }

    /**
     * Get all nested causes of this Throwable
     */
    String getCauseChain() {
        StringBuilder builder = new StringBuilder();
        // Each cause after the first gets a "\tCaused by " prefix and each entry ends with a
        // newline, much like a stack trace header.
        Throwable throwable = this;
        while (throwable != null) {
            if (throwable != this) {
                builder.append("\tCaused by ");
            }
            builder.append(throwable.toString() + "\n");

            throwable = throwable.getCause();
        }
        return builder.toString();
    }

    /**
     * Print all the causes of this Throwable to stderr
     */
    public void printCauseChain() {
        System.err.append(getCauseChain());
    }
}
