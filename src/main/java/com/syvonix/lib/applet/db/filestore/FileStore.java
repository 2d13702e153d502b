package com.syvonix.lib.applet.db.filestore;

import android.content.Context;
import android.util.Base64;

import com.google.gson.Gson;
import com.syvonix.lib.applet.modules.common.CommonKt;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import kotlin.io.FilesKt;
import kotlin.text.Charsets;

/**
 * The engine's on-device store: each entity lives in a file under the app's files dir
 * ("finapplet" + root + "/" + id), its text encrypted with AES under a key made from the app's
 * package name, one line per encrypted piece.
 */
public abstract class FileStore<T> {

    private final Context context;

    public FileStore(Context context) {
        // Keeps the application context so the store doesn't hold on to an Activity. Falls back to
        // the given context when there is none.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public abstract String getRoot();

    public abstract String resolveId(T entity);

    public abstract T convert2Model(String content);

    public abstract String convert2String(T entity);

    public Gson getGson() {
        return CommonKt.getGSon();
    }

    public File getFile(String id) {
        // For example, root "/applet" and id "x" give files/finapplet/applet/x.
        return new File(new File(context.getFilesDir(), "finapplet" + getRoot()), id);
    }

    /**
     * IO failures are only printed, not thrown, so save still tries to write afterwards.
     */
    public void createFile(File file) {
        try {
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            if (!file.exists()) {
                file.createNewFile();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void save(T entity) {
        File file = getFile(resolveId(entity));
        createFile(file);
        // Replaces the whole file with one encrypted line plus a newline.
        FilesKt.writeText(file, encrypt(convert2String(entity)) + "\n", Charsets.UTF_8);
    }

    /** The entity stored under id, or null when there is none or it can't be read. */
    public T load(String id) {
        File file = getFile(id);
        if (!file.exists()) {
            return null;
        }
        // trim drops the trailing newline before the Base64 decode. Text that doesn't decrypt
        // comes back "", which loads as null.
        String content = decrypt(FilesKt.readText(file, Charsets.UTF_8).trim());
        return content.isEmpty() ? null : convert2Model(content);
    }

    public void delete(String id) {
        File file = getFile(id);
        if (file.exists()) {
            file.delete();
        }
    }

    public void deleteAll() {
        FilesKt.deleteRecursively(new File(context.getFilesDir(), "finapplet" + getRoot()));
    }

    public String encrypt(String text) {
        try {
            // A fresh random 16-byte IV for each write, stored in front of the ciphertext:
            // Base64(iv + body).
            byte[] iv = new byte[16];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key(), new IvParameterSpec(iv));
            byte[] body = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
            byte[] all = Arrays.copyOf(iv, iv.length + body.length);
            System.arraycopy(body, 0, all, iv.length, body.length);
            return Base64.encodeToString(all, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            // Checked crypto errors become unchecked, so encrypt never returns partial text.
            throw new IllegalStateException(e);
        }
    }

    /** The plain text of one encrypted piece, or "" when it doesn't decrypt. */
    public String decrypt(String text) {
        try {
            byte[] all = Base64.decode(text, Base64.NO_WRAP);
            // Sixteen bytes or fewer hold at most the IV and no body, so there is nothing to
            // decrypt.
            if (all.length <= 16) {
                return "";
            }
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, key(), new IvParameterSpec(all, 0, 16));
            return new String(cipher.doFinal(all, 16, all.length - 16), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return "";
        }
    }

    private SecretKeySpec key() throws GeneralSecurityException {
        // An MD5 digest is 16 bytes, so this is an AES-128 key. The same package name always
        // yields the same key, so files stay readable across restarts.
        byte[] digest = MessageDigest.getInstance("MD5").digest(context.getPackageName().getBytes(StandardCharsets.UTF_8));
        return new SecretKeySpec(digest, "AES");
    }
}
