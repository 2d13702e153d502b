package com.danikula.videocache;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.danikula.videocache.disk.DiskUsage;
import com.danikula.videocache.disk.ExtensionFileNameGenerator;
import com.danikula.videocache.disk.FileNameGenerator;
import com.danikula.videocache.disk.FileSizeDiskUsage;
import com.danikula.videocache.headers.HeadersGenerator;
import com.danikula.videocache.headers.NoHeadersGenerator;
import com.danikula.videocache.storage.Cache;
import com.danikula.videocache.storage.CacheFactory;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A local HTTP proxy that plays a remote video while saving it: the player gets the proxy url,
 * the proxy streams the origin's bytes to it and into a cache file; once the file is complete the
 * player gets the file itself.
 */
public class HttpProxyCacheServer {
    private static final String TAG = "HttpProxyCacheServer";
    private static final String HOST = "127.0.0.1";

    private final File cacheRoot;
    private final FileNameGenerator fileNameGenerator;
    private final DiskUsage diskUsage;
    private final HeadersGenerator headersGenerator;
    private final Cache cache;
    private final ServerSocket serverSocket;
    private final int port;
    private final ExecutorService executor = Executors.newCachedThreadPool();

    public HttpProxyCacheServer(Context context) {
        this(new File(context.getCacheDir(), "video-cache"), new ExtensionFileNameGenerator(),
                new FileSizeDiskUsage(512L * 1024 * 1024), new NoHeadersGenerator(),
                CacheFactory.createDiskCache(context));
    }

    public HttpProxyCacheServer(File cacheRoot, FileNameGenerator fileNameGenerator, DiskUsage diskUsage,
                                HeadersGenerator headersGenerator, Cache cache) {
        this.cacheRoot = cacheRoot;
        this.fileNameGenerator = fileNameGenerator;
        this.diskUsage = diskUsage;
        this.headersGenerator = headersGenerator;
        this.cache = cache;
        cacheRoot.mkdirs();
        try {
            serverSocket = new ServerSocket(0, 8, InetAddress.getByName(HOST));
        } catch (IOException e) {
            throw new IllegalStateException("Error starting local proxy server", e);
        }
        port = serverSocket.getLocalPort();
        executor.execute(this::acceptLoop);
    }

    public File getCacheFile(String url) {
        return new File(cacheRoot, fileNameGenerator.generate(url));
    }

    public boolean isCached(String url) {
        return url != null && getCacheFile(url).exists();
    }

    /** The url the player should open: the cached file, else the proxy url of url. */
    public String getProxyUrl(String url) {
        if (isCached(url)) {
            File file = getCacheFile(url);
            diskUsage.touch(file);
            return Uri.fromFile(file).toString();
        }
        try {
            return "http://" + HOST + ":" + port + "/" + URLEncoder.encode(url, "utf-8");
        } catch (IOException e) {
            return url;
        }
    }

    public void shutdown() {
        try {
            serverSocket.close();
        } catch (IOException ignored) {
        }
        executor.shutdownNow();
        cache.release();
    }

    private void acceptLoop() {
        while (!serverSocket.isClosed()) {
            try {
                final Socket socket = serverSocket.accept();
                executor.execute(() -> serve(socket));
            } catch (IOException e) {
                if (!serverSocket.isClosed()) {
                    Log.w(TAG, "accept failed", e);
                }
            }
        }
    }

    private void serve(Socket socket) {
        try (Socket s = socket) {
            BufferedReader reader = new BufferedReader(new InputStreamReader(s.getInputStream(), "utf-8"));
            String requestLine = reader.readLine();
            if (requestLine == null) {
                return;
            }
            String[] parts = requestLine.split(" ");
            if (parts.length < 2 || parts[1].length() < 2) {
                return;
            }
            String url = URLDecoder.decode(parts[1].substring(1), "utf-8");
            OutputStream out = s.getOutputStream();
            File file = getCacheFile(url);
            if (file.exists()) {
                writeFile(out, url, file);
            } else {
                download(out, url, file);
            }
        } catch (IOException e) {
            Log.w(TAG, "proxy request failed", e);
        }
    }

    private void writeFile(OutputStream out, String url, File file) throws IOException {
        SourceInfo info = cache.get(url);
        String mime = info != null && info.mime != null ? info.mime : "application/octet-stream";
        out.write(("HTTP/1.1 200 OK\r\nContent-Type: " + mime + "\r\nContent-Length: " + file.length()
                + "\r\n\r\n").getBytes("utf-8"));
        try (InputStream in = new FileInputStream(file)) {
            copy(in, out, null);
        }
        diskUsage.touch(file);
    }

    private void download(OutputStream out, String url, File file) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        Map<String, String> headers = headersGenerator.generate(url);
        for (Map.Entry<String, String> header : headers.entrySet()) {
            connection.setRequestProperty(header.getKey(), header.getValue());
        }
        File partial = new File(file.getPath() + "." + Thread.currentThread().getId() + ".download");
        try (InputStream in = connection.getInputStream()) {
            long length = connection.getContentLengthLong();
            String mime = connection.getContentType();
            out.write(("HTTP/1.1 200 OK\r\nContent-Type: " + (mime != null ? mime : "application/octet-stream")
                    + (length >= 0 ? "\r\nContent-Length: " + length : "") + "\r\n\r\n").getBytes("utf-8"));
            long copied;
            try (OutputStream fileOut = new FileOutputStream(partial)) {
                copied = copy(in, out, fileOut);
            }
            if (length < 0 || copied == length) {
                cache.put(url, new SourceInfo(url, copied, mime));
                if (partial.renameTo(file)) {
                    diskUsage.touch(file);
                }
            }
        } finally {
            partial.delete();
            connection.disconnect();
        }
    }

    private static long copy(InputStream in, OutputStream out, OutputStream copyTo) throws IOException {
        byte[] buffer = new byte[8192];
        long total = 0;
        int read;
        while ((read = in.read(buffer)) != -1) {
            if (copyTo != null) {
                copyTo.write(buffer, 0, read);
            }
            try {
                out.write(buffer, 0, read);
            } catch (IOException e) {
                if (copyTo == null) {
                    throw e;
                }
                out = new OutputStream() {
                    @Override
                    public void write(int b) {
                    }
                };
            }
            total += read;
        }
        out.flush();
        return total;
    }
}
