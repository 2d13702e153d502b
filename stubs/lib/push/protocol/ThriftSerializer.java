// Stand-in for the MiPush service's Thrift serializer: a message becomes the UTF-8 bytes of its
// text form.
package lib.push.protocol;

import java.nio.charset.StandardCharsets;

public class ThriftSerializer {
    public static byte[] toBytes(Object message) {
        return String.valueOf(message).getBytes(StandardCharsets.UTF_8);
    }
}
