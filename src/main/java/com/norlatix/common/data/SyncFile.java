package com.norlatix.common.data;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * A file whose reads and writes are serialized by path within the process; a failed read gives
 * null and a failed write leaves the file as it was or partly written.
 */
public class SyncFile extends File {
    /**
     * One lock per path, kept for the process's life. It orders threads of this process only, not
     * other processes.
     */
    private static final Map<String, Object> LOCKS = new HashMap<>();

    public SyncFile(File parent, String child) {
        super(parent, child);
    }

    public SyncFile(String path) {
        super(path);
    }

    public SyncFile(String parent, String child) {
        super(parent, child);
    }

    /** The lock of the file's absolute path. */
    public static Object lockFor(File file) {
        // Keyed by the absolute path without resolving ".." or links, so two spellings of one file
        // get two locks.
        String path = file.getAbsolutePath();
        synchronized (LOCKS) {
            Object lock = LOCKS.get(path);
            if (lock == null) {
                lock = new Object();
                LOCKS.put(path, lock);
            }
            return lock;
        }
    }

    private boolean write(byte[] data, boolean append) {
        // Readers holding the same lock wait until the whole write is done.
        synchronized (lockFor(this)) {
            // Without append the file is truncated first. A failed write can leave it truncated or
            // partial.
            try (FileOutputStream out = new FileOutputStream(this, append)) {
                out.write(data);
                return true;
            } catch (IOException e) {
                return false;
            }
        }
    }

    public boolean writeBytes(byte[] data) {
        return write(data, false);
    }

    public boolean writeText(String text) {
        return write(text.getBytes(StandardCharsets.UTF_8), false);
    }

    public boolean appendText(String text) {
        return write(text.getBytes(StandardCharsets.UTF_8), true);
    }

    public byte[] readBytes() {
        synchronized (lockFor(this)) {
            // A missing file gives null. An empty file gives an empty array.
            if (!exists()) {
                return null;
            }
            try (FileInputStream in = new FileInputStream(this)) {
                // Sized once from length(). Read loops because one read may return fewer bytes. If
                // the file ends early, the rest of the array stays zero.
                byte[] data = new byte[(int) length()];
                int read = 0;
                while (read < data.length) {
                    int n = in.read(data, read, data.length - read);
                    if (n < 0) {
                        break;
                    }
                    read += n;
                }
                return data;
            } catch (IOException e) {
                return null;
            }
        }
    }

    public String readText() {
        byte[] data = readBytes();
        return data == null ? null : new String(data, StandardCharsets.UTF_8);
    }

    /**
     * Lines come without their terminators. A missing file or an error gives null, an empty file
     * an empty list.
     */
    public ArrayList<String> readLines() {
        synchronized (lockFor(this)) {
            if (!exists()) {
                return null;
            }
            ArrayList<String> lines = new ArrayList<>();
            try (BufferedReader reader = new BufferedReader(
                    new InputStreamReader(new FileInputStream(this), StandardCharsets.UTF_8))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    lines.add(line);
                }
                return lines;
            } catch (IOException e) {
                return null;
            }
        }
    }

    public boolean saveObject(Serializable value) {
        synchronized (lockFor(this)) {
            // Overwrites the file. A failed write may leave it partly written.
            try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(this))) {
                out.writeObject(value);
                return true;
            } catch (IOException e) {
                return false;
            }
        }
    }

    public Serializable loadObject() {
        synchronized (lockFor(this)) {
            if (!exists()) {
                return null;
            }
            try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(this))) {
                return (Serializable) in.readObject();
            } catch (IOException | ClassNotFoundException e) {
                return null;
            }
        }
    }

    @Override
    public boolean delete() {
        // Under the path lock so no read or write of this file is cut off mid-way.
        synchronized (lockFor(this)) {
            return super.delete();
        }
    }

    @Override
    public SyncFile[] listFiles() {
        // Null when this is not a directory or listing fails. Children come back as SyncFile so
        // they share the path locks.
        String[] names = list();
        if (names == null) {
            return null;
        }
        SyncFile[] files = new SyncFile[names.length];
        for (int i = 0; i < names.length; i++) {
            files[i] = new SyncFile(this, names[i]);
        }
        return files;
    }
}
