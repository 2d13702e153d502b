package device;

public class ByteUtils2 {

    public static boolean isEmpty(byte[] buffer) {
        return (buffer == null || buffer.length <= 0);
    }
}
