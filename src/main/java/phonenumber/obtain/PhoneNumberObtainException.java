/*
 * Checked exception an obtainer throws when it cannot produce a phone number;
 * PhoneNumberObtainHelper catches it and tries the next obtainer in its list.
 */
package phonenumber.obtain;

public class PhoneNumberObtainException extends Exception {

    public PhoneNumberObtainException() {
        super();
    }

    public PhoneNumberObtainException(String message) {
        super(message);
    }

    public PhoneNumberObtainException(String message, Throwable cause) {
        super(message, cause);
    }

    public PhoneNumberObtainException(Throwable cause) {
        super(cause);
    }
}
