package com.alipay.security.mobile.module.common;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ByteArrayOutputStream;

/**
 * Stand-in for the Alipay security module's log reader (not in the served
 * com.alipay.sdk:alipaysdk-android aar): returns a log file's text, or "" when it can't be read.
 */
public final class LogContentReader {
    private LogContentReader() {
    }

    public static String read(String dirPath, String fileName) {
        File file = new File(dirPath, fileName);
        try (InputStream in = new FileInputStream(file)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            return "";
        }
    }
}
