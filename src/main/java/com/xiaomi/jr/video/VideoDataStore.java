/*
 * Keeps a string-to-string map that is stored in a file in the app's cache directory. The
 * constructor starts loading the file through ThreadUtils.execute, then sets loaded and calls each
 * listener registered by that time. Listeners added after that point are never called, so callers
 * should check isLoaded first. Puts change only the in-memory map until saveAsync or saveToFile
 * writes it back. The file holds the header bytes, a version byte, a short entry count, then
 * length-prefixed key and value strings.
 */
package com.xiaomi.jr.video;

import android.content.Context;

import com.xiaomi.jr.common.utils.ThreadUtils;
import com.xiaomi.jr.common.utils.MifiLog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class VideoDataStore {
    private static final String TAG = "VideoData";

    private static final String CACHE_FILE_NAME = "mivideos";
    private static final int VERSION = 1;

    private Context context;

    private boolean loaded = false;

    /**
     * The UTF-8 bytes of the constructor's dataHeader. Load compares the file's leading bytes
     * against them, and save writes them first.
     */
    private byte[] header;
    private ConcurrentHashMap<String, String> data = new ConcurrentHashMap<>();

    public interface OnFinishListener {
        void onFinish();
    }

    private ArrayList<OnFinishListener> listeners = new ArrayList<>();

    public VideoDataStore(Context context, String dataHeader) {
        this.context = context;
        try {
            this.header = dataHeader.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        ThreadUtils.execute(() -> {
            loadFromFile();
            loaded = true;
            notifyFinish();
        });
    }

    private void loadFromFile() {
        // The map is cleared first, so a missing, empty or non-matching file leaves no entries.
        data.clear();
        File cacheFile = getDataFile(context);
        if (cacheFile == null || !cacheFile.exists()) {
            return;
        }
        // The whole file is read into one buffer with a single read call, its length cast to int.
        int size = (int) cacheFile.length();
        if (size == 0) {
            return;
        }
        byte[] cacheBytes = new byte[size];

        FileInputStream inputStream = null;

        try {
            inputStream = new FileInputStream(cacheFile);
            inputStream.read(cacheBytes);
            inputStream.close();
        } catch (Exception e) {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException ioe) {
                }
            }
            return;
        } catch (Throwable t) {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException ioe) {
                }
            }
            throw t;
        }

        // A file shorter than the header, or whose leading bytes differ from it, leaves the map
        // empty.
        int hl = header.length;
        if (cacheBytes.length < hl) {
            return;
        }
        for (int i = 0; i < hl; i++) {
            if (cacheBytes[i] != header[i]) {
                return;
            }
        }

        DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream(cacheBytes));
        try {
            // The header has already been matched, so parsing starts at the version byte. Any
            // version other than 1 leaves the map empty.
            dataInputStream.skip(header.length);
            int version = dataInputStream.readByte();
            if (version == VERSION) {
                int s = dataInputStream.readShort();
                for (int i = 0; i < s; ++i) {
                    String key = readString(dataInputStream);
                    String value = readString(dataInputStream);
                    // Pairs with an empty key or an empty value are dropped.
                    if (key.length() > 0 && value.length() > 0) {
                        data.put(key, value);
                    }
                }
            }
        } catch (Exception e) {
            MifiLog.w(TAG, e);
        } finally {
            try {
                dataInputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads a signed short length, then that many bytes, and decodes them with the platform
     * default charset. For example, the bytes 00 03 61 62 63 give "abc".
     */
    private String readString(DataInputStream inputStream) throws IOException {
        int l = inputStream.readShort();
        byte[] bytes = new byte[l];
        inputStream.read(bytes);
        return new String(bytes);
    }

    private void writeString(DataOutputStream outputStream, String str) throws IOException {
        byte[] stringBytes = str.getBytes();
        outputStream.writeShort(stringBytes.length);
        outputStream.write(stringBytes);
    }

    private void notifyFinish() {
        for (OnFinishListener listener : listeners) {
            listener.onFinish();
        }
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * The whole image is built in memory first, then written over the file (append is false).
     */
    void saveToFile() {
        File cacheDir = getCacheDirectory(context);
        if (cacheDir == null) {
            return;
        }
        File file = new File(cacheDir.getAbsolutePath() + File.separator + CACHE_FILE_NAME);

        FileOutputStream outputStream = null;
        ByteArrayOutputStream baos = new ByteArrayOutputStream(1024);
        DataOutputStream dataOutputStream = new DataOutputStream(baos);
        try {
            // Layout: header, version byte, entry count, then key/value string pairs
            dataOutputStream.write(header);
            dataOutputStream.writeByte(VERSION);
            // The entry count is written as a short of data.size(), and loading reads it back with
            // readShort.
            dataOutputStream.writeShort(data.size());
            for (Map.Entry<String, String> track : data.entrySet()) {
                writeString(dataOutputStream, track.getKey());
                writeString(dataOutputStream, track.getValue());
            }
            byte[] dataBytes = baos.toByteArray();
            outputStream = new FileOutputStream(file, false);
            outputStream.write(dataBytes);
            outputStream.flush();
            baos.close();
        } catch (Exception e) {
            MifiLog.w(TAG, e);
        } finally {
            try {
                dataOutputStream.close();
            } catch (Exception e) {
            }

            try {
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (Exception e) {
            }
        }
    }

    public void saveAsync() {
        // The write runs through ThreadUtils.execute, not on the caller's thread.
        ThreadUtils.execute(() -> saveToFile());
    }

    private static File getCacheDirectory(Context context) {
        if (context == null) {
            return null;
        }
        return context.getCacheDir();
    }

    public void addListener(OnFinishListener listener) {
        listeners.add(listener);
    }

    public void removeListener(OnFinishListener listener) {
        listeners.remove(listener);
    }

    /**
     * Resolves to the same cache path that saveToFile writes. Returns null when the context is
     * null.
     */
    private static File getDataFile(Context context) {
        File cacheDir = getCacheDirectory(context);
        if (cacheDir == null) {
            return null;
        }
        return new File(cacheDir.getAbsolutePath() + File.separator + CACHE_FILE_NAME);
    }

    /**
     * Static. It deletes the file through ThreadUtils.execute only if the file exists at call
     * time. Any live instance's in-memory map is left unchanged.
     */
    public static void clearCache(Context context) {
        final File dataFile = getDataFile(context);
        if (dataFile == null || !dataFile.exists()) {
            return;
        }
        ThreadUtils.execute(() -> {
            dataFile.delete();
        });
    }

    /**
     * A missing key returns defValue. A stored string other than "true" (in any case) reads as
     * false, not as defValue.
     */
    public boolean getBoolean(String key, boolean defValue) {
        String result = data.get(key);
        if (result == null) {
            return defValue;
        }
        try {
            return Boolean.parseBoolean(result);
        } catch (Exception e) {
            return defValue;
        }
    }

    public void putBoolean(String key, boolean value) {
        // Stored as "true" or "false", which getBoolean parses back.
        String str = "" + value;
        data.put(key, str);
    }
}
