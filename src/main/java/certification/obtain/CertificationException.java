/*
 * Checked exception for a failure to get a card certification; each constructor passes its message
 * and cause straight to Exception.
 */
package certification.obtain;

public class CertificationException extends Exception {

    public CertificationException() {
    }

    public CertificationException(String message) {
        super(message);
    }

    public CertificationException(String message, Throwable cause) {
        super(message, cause);
    }

    public CertificationException(Throwable cause) {
        super(cause);
    }
}
