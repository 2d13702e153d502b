package com.xiaomi.jr.http.download;

import com.xiaomi.jr.common.utils.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads a URL into a file, on the calling thread. A partial file is deleted.
 */
public class FileDownloader {
    private static final OkHttpClient CLIENT = new OkHttpClient();

    public static boolean download(String url, String path) {
        File target = new File(path);
        // The parent folder is created first, so a path in a new folder works.
        FileUtils.ensureParentDir(path);
        try (Response response = CLIENT.newCall(new Request.Builder().url(url).build()).execute()) {
            // An unsuccessful answer returns false before the target file is opened, so no file is
            // created.
            if (!response.isSuccessful() || response.body() == null) {
                return false;
            }
            try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(target)) {
                byte[] buffer = new byte[8192];
                int n;
                // Copies in 8 KB chunks.
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
            }
            return true;
        } catch (Exception e) {
            // Any failure during the request or copy deletes what was written and returns false.
            FileUtils.deleteIfExists(target);
            return false;
        }
    }
}
