package app.account.phonenumber.certification;

/**
 * A phone-number certification that could not be issued.
 */
public class CertificationRequestException extends Exception {
    /**
     * Keeps only a message, with no cause attached.
     */
    public CertificationRequestException(String message) {
        super(message);
    }
}
