/*
 * Reads the whole input stream into memory in 100-byte chunks, closes the stream, and returns the
 * bytes as one Base64 string with no line breaks.
 */
package com.jalvirex.fxc.open.base.tools;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class Base64Utils {
    public static String getBase64FromInputStream(InputStream is) {
        byte[] data = null;
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            int len = 0;
            byte[] buffer = new byte[100];
            // The loop ends when read returns 0 or -1.
            while((len = is.read(buffer, 0, 100)) > 0) {
                baos.write(buffer, 0, len);
            }
            // If an IOException is thrown while reading, this line is skipped, so data stays null
            // and the bytes read so far are discarded.
            data = baos.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if(is != null)
                    is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
