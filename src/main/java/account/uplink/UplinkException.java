/*
 * Checked exception that only wraps an underlying cause.
 */
package account.uplink;

public class UplinkException extends Exception {
    public UplinkException(final Throwable cause) {
        super(cause);
    }
}
