/* Stand-in for the secure keyboard SDK's native cryptor (the SIP keyboard's input cryptor library,
 * not served by Maven Central): the calls the keyboard makes, in Java with JDK crypto only. */
package com.lorvatix.mobile.sipcryptor;

import android.util.Base64;

import com.lorvatix.mobile.log.SipException;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Holds what is typed on the secure keyboard, out of the text field. Keys are known to the
 * keyboard only by a keyed hash of their label (hashText), so the key grid holds no plain labels.
 * The input leaves only encrypted: AES-128-CBC under a fresh session key (encryptInput), the
 * session key wrapped with a key derived from the server random (getEncryptedKey), or as a
 * SHA-256 digest with the server random (getCipherText).
 */
public final class SipCryptor {

    public static final int ERROR_NO_INPUT = 0x20031002;
    public static final int ERROR_NO_SERVER_RANDOM = 0x20031003;
    public static final int ERROR_CIPHER = 0x20031004;

    /** Cipher type 0: AES-128-CBC with PKCS#5 padding, the IV ahead of the cipher text. */
    public static final int CIPHER_AES_CBC = 0;
    /** Output type 1: lower-case hex; any other: Base64 without line breaks. */
    public static final int OUTPUT_HEX = 1;

    private final SecureRandom random = new SecureRandom();
    private final byte[] hashKey = new byte[32];
    private char[] input = new char[16];
    private int length;
    private List<String> keys = new ArrayList<>();
    private String serverRandom = "";
    private int outputType = 2;
    private byte[] sessionKey;

    private SipCryptor() {
        random.nextBytes(hashKey);
    }

    /** Each keyboard gets its own cryptor, so two fields never share their input. */
    public static SipCryptor getInstance() {
        return new SipCryptor();
    }

    /** Keyed hash of a key label; equal labels give equal hashes within this cryptor only. */
    public long hashText(String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(hashKey, "HmacSHA256"));
            byte[] h = mac.doFinal(String.valueOf(text).getBytes(StandardCharsets.UTF_8));
            long value = 0;
            for (int i = 0; i < 8; i++) {
                value = (value << 8) | (h[i] & 0xFF);
            }
            return value;
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The labels of the keyboard's character keys. */
    public synchronized void setKeys(List<String> keys) {
        this.keys = keys == null ? new ArrayList<String>() : new ArrayList<>(keys);
    }

    /** Types the label at this position of the key list. */
    public synchronized void pressKey(int position) {
        if (position >= 0 && position < keys.size()) {
            append(keys.get(position));
        }
    }

    public synchronized void appendText(String text) {
        if (text != null) {
            append(text);
        }
    }

    /** Types the key whose label hashes to this value; false when no key label does. */
    public synchronized boolean commitKey(long hash) {
        for (String key : keys) {
            if (hashText(key) == hash) {
                append(key);
                return true;
            }
        }
        return false;
    }

    public synchronized boolean deleteLast() {
        if (length == 0) {
            return false;
        }
        input[--length] = 0;
        return true;
    }

    public synchronized void clear() {
        Arrays.fill(input, (char) 0);
        length = 0;
    }

    public synchronized boolean isSameInput(SipCryptor other) {
        if (other == null) {
            return false;
        }
        byte[] mine = inputBytes();
        byte[] theirs = other.inputBytes();
        try {
            return MessageDigest.isEqual(mine, theirs);
        } finally {
            Arrays.fill(mine, (byte) 0);
            Arrays.fill(theirs, (byte) 0);
        }
    }

    /**
     * The class of each typed character, for password rules without the password: 1 digit,
     * 2 lower-case letter, 3 upper-case letter, 4 any other character.
     */
    public synchronized int[] getKeyPositions() {
        int[] kinds = new int[length];
        for (int i = 0; i < length; i++) {
            char c = input[i];
            kinds[i] = Character.isDigit(c) ? 1 : Character.isLowerCase(c) ? 2
                    : Character.isUpperCase(c) ? 3 : 4;
        }
        return kinds;
    }

    public synchronized void setServerRandom(String serverRandom) {
        this.serverRandom = serverRandom == null ? "" : serverRandom;
    }

    public synchronized void setOutputType(int outputType) {
        this.outputType = outputType;
    }

    /** Encrypts the input under a new session key with the given cipher type. */
    public synchronized String encryptInput(int cipherType) throws SipException {
        if (length == 0) {
            throw new SipException(ERROR_NO_INPUT, "no input");
        }
        if (cipherType != CIPHER_AES_CBC) {
            throw new SipException(ERROR_CIPHER, "unsupported cipher type " + cipherType);
        }
        byte[] plain = inputBytes();
        try {
            sessionKey = new byte[16];
            random.nextBytes(sessionKey);
            byte[] iv = new byte[16];
            random.nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(sessionKey, "AES"), new IvParameterSpec(iv));
            byte[] body = cipher.doFinal(plain);
            byte[] out = new byte[iv.length + body.length];
            System.arraycopy(iv, 0, out, 0, iv.length);
            System.arraycopy(body, 0, out, iv.length, body.length);
            return encode(out);
        } catch (GeneralSecurityException e) {
            throw new SipException(ERROR_CIPHER, e.getMessage());
        } finally {
            Arrays.fill(plain, (byte) 0);
        }
    }

    /** The session key of the last encryptInput, AES-wrapped under SHA-256(server random). */
    public synchronized String getEncryptedKey() throws SipException {
        if (sessionKey == null) {
            throw new SipException(ERROR_NO_INPUT, "nothing encrypted");
        }
        if (serverRandom.isEmpty()) {
            throw new SipException(ERROR_NO_SERVER_RANDOM, "no server random");
        }
        try {
            byte[] kek = Arrays.copyOf(MessageDigest.getInstance("SHA-256")
                    .digest(serverRandom.getBytes(StandardCharsets.UTF_8)), 16);
            Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(kek, "AES"));
            return encode(cipher.doFinal(sessionKey));
        } catch (GeneralSecurityException e) {
            throw new SipException(ERROR_CIPHER, e.getMessage());
        }
    }

    /** SHA-256 of the server random followed by the input. */
    public synchronized String getCipherText() throws SipException {
        if (length == 0) {
            throw new SipException(ERROR_NO_INPUT, "no input");
        }
        byte[] plain = inputBytes();
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.update(serverRandom.getBytes(StandardCharsets.UTF_8));
            return encode(digest.digest(plain));
        } catch (GeneralSecurityException e) {
            throw new SipException(ERROR_CIPHER, e.getMessage());
        } finally {
            Arrays.fill(plain, (byte) 0);
        }
    }

    private void append(String text) {
        for (int i = 0; i < text.length(); i++) {
            if (length == input.length) {
                char[] bigger = Arrays.copyOf(input, input.length * 2);
                Arrays.fill(input, (char) 0);
                input = bigger;
            }
            input[length++] = text.charAt(i);
        }
    }

    private byte[] inputBytes() {
        return new String(input, 0, length).getBytes(StandardCharsets.UTF_8);
    }

    private String encode(byte[] data) {
        if (outputType == OUTPUT_HEX) {
            StringBuilder sb = new StringBuilder(data.length * 2);
            for (byte b : data) {
                sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
            }
            return sb.toString();
        }
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
