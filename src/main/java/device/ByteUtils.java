/*
 * Reports whether a byte array is null or has zero length.
 */
package device;

public class ByteUtils {

    public static boolean isEmpty(byte[] buffer) {
        return (buffer == null || buffer.length <= 0);
    }
}
