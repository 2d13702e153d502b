/*
 * Network exception for SSL connection failures, with type code CN. Every constructor first passes
 * its cause through wrapCertificateError. As a result, an expired or not-yet-valid certificate
 * found anywhere in an IOException's cause chain shows up as a CertificateValidityException cause.
 * The optional URL is kept for getUrl.
 */
package com.norlatix.exception;

import java.io.IOException;
import java.net.URL;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;

/**
 * Http connection ssl errors
 */
public class SslConnectionException extends NetworkException {

    private URL url;

    /**
     * This form has no URL, so url stays null and wrapCertificateError receives null.
     */
    public SslConnectionException(Throwable cause) {
        super(wrapCertificateError(null, cause));
    }

    public SslConnectionException(URL url, Throwable cause) {
        super(wrapCertificateError(url, cause));
        this.url = url;
    }

    public SslConnectionException(URL url, String message, Throwable cause) {
        super(message, wrapCertificateError(url, cause));
        this.url = url;
    }


    @Override
    public String getTypeCode() {
        return "CN";
    }

    /**
     * Wrap certificate validity error as CertificateValidityException
     *
     * @param url   request URL
     * @param cause Cause
     * @return CertificateValidityException if matched, otherwise the cause itself
     */
    private static Throwable wrapCertificateError(URL url, Throwable cause) {
        // Only IOException causes are searched; any other cause, including null, is returned
        // unchanged.
        if (cause instanceof IOException) {
            // Look through the cause chain for certificate validity errors
            Throwable throwable = cause;
            // The do-while checks the cause itself before its own causes, and the first
            // certificate match wins. The new exception wraps the original cause rather than the
            // matched throwable, so the full chain survives.
            do {
                if (throwable instanceof CertificateNotYetValidException) {
                    return new CertificateValidityException(
                            CertificateValidityException.CertificateErrorType.NOT_YET_VALID, cause);
                } else if (throwable instanceof CertificateExpiredException) {
                    return new CertificateValidityException(
                            CertificateValidityException.CertificateErrorType.EXPIRED, cause);
                }
            } while ((throwable = throwable.getCause()) != null);
        }

        return cause;
    }

    public URL getUrl() {
        return url;
    }

}
