package com.norlatix.exception;

/**
 * Certificate validity error found in the cause chain of a connection error
 */
public class CertificateValidityException extends NetworkException {
    private final CertificateErrorType type;

    /**
     * The cause is kept in full so the original chain stays readable; type records only which
     * validity check failed.
     */
    public CertificateValidityException(CertificateErrorType type,
            Throwable cause) {
        super(cause);
        this.type = type;
    }

    /**
     * Gets the certificate error type
     */
    public CertificateErrorType getType() {
        return type;
    }

    @Override
    public String getTypeCode() {
        // "CT" takes the place of the parent's "NT" segment in the full identifier.
        return "CT";
    }

    public enum CertificateErrorType{
        NOT_YET_VALID, //"Certificate is not yet valid"
        EXPIRED //"Certificate has expired"
    }

}
