/*
 * Parses RSA keys from encoded strings and uses them to encrypt and decrypt text and files, and to
 * sign and verify text. Key strings, ciphertext and signatures pass through CryptoUtils.decode or
 * CryptoUtils.encode around the JDK KeyFactory, Cipher and Signature calls. The three cipher
 * methods share one static Cipher, reinitialise it on each call, and are synchronized so calls
 * cannot mix modes or keys. Each public method catches all exceptions, logs them, and returns null
 * or false.
 */
package com.norlatix.common.util;

import android.util.Log;

import com.norlatix.common.data.CryptoUtils;

import kit.io.CloseUtils;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;

public class RSAUtils {
    private static final String LOG_TAG = "RSAUtils";

    private static final String RSA_ALGORITHM = "RSA";

    private static final String X509_FORMAT = "X.509";

    private static final String SIGN_ALGORITHM = "SHA1WithRSA";

    private static final String UTF8_CHARSET = "utf-8";

    /**
     * Created once when the class loads. Because init replaces its mode and key, each method that
     * uses it is synchronized on the class.
     */
    private static final Cipher cipher;

    static {
        // If the platform lacks this transformation, class initialisation fails with
        // IllegalStateException.
        try {
            cipher = Cipher.getInstance("RSA/None/PKCS1Padding");
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        } catch (NoSuchPaddingException e) {
            throw new IllegalStateException(e);
        }
    }

    private RSAUtils() {}

    /**
     * Expects the string to decode to PKCS#8 bytes. Any failure is logged and yields null, so
     * callers must check the result.
     */
    public static PrivateKey parsePrivateKey(String key) {
        try {
            byte[] privateKeyBytes = CryptoUtils.decode(key);
            PKCS8EncodedKeySpec privateKeySpec = new PKCS8EncodedKeySpec(privateKeyBytes);

            KeyFactory keyFactory = KeyFactory.getInstance(RSA_ALGORITHM);

            return keyFactory.generatePrivate(privateKeySpec);
        } catch (Exception e) {
            Log.d(LOG_TAG, "get private key failed", e);
        }

        return null;
    }

    /**
     * Like parsePrivateKey, but for X.509 public-key bytes.
     */
    public static PublicKey parsePublicKey(String key) {
        try {
            byte[] publicKeyBytes = CryptoUtils.decode(key);
            X509EncodedKeySpec publicKeySpec = new X509EncodedKeySpec(publicKeyBytes);

            KeyFactory keyFactory = KeyFactory.getInstance(RSA_ALGORITHM);

            return keyFactory.generatePublic(publicKeySpec);
        } catch (Exception e) {
            Log.d(LOG_TAG, "get public key failed", e);
        }

        return null;
    }

    public static synchronized String encrypt(PublicKey publicKey, String data) {
        try {
            // Reinitialising here discards whatever mode and key the previous caller left in the
            // shared cipher.
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);

            // A single doFinal encrypts one block, so text longer than the key size less padding
            // throws, and the method returns null. Bytes come from the platform default charset,
            // which matches new String in decrypt.
            byte[] bytes = cipher.doFinal(data.getBytes());
            return CryptoUtils.encode(bytes);
        } catch (Exception e) {
            Log.d(LOG_TAG, "encrypt failed", e);
            return null;
        }
    }

    public static synchronized boolean encryptFile(String srcFile, String destFile, PublicKey publicKey) {
        FileInputStream fis = null;
        OutputStream fos = null;
        try {
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);

            // RSA encrypts at most one key block less its 11 bytes of PKCS#1 padding at a time, so
            // the file goes out as a run of key-sized blocks, one for each such part of it.
            byte[] buffer = new byte[cipher.getOutputSize(0) - 11];
            fis = new FileInputStream(srcFile);
            fos = new FileOutputStream(destFile);

            int numOfBytes;
            // With a 2048-bit key the buffer holds 245 bytes, so a 500-byte file read as 245, 245
            // and 10 bytes yields three 256-byte blocks, 768 bytes in all. Each read becomes its
            // own block, however short.
            while ((numOfBytes = fis.read(buffer)) != -1) {
                fos.write(cipher.doFinal(buffer, 0, numOfBytes));
            }

            // A failure partway through returns false and leaves destFile partly written.
            return true;
        } catch (Exception e) {
            Log.d(LOG_TAG, "encrypt failed", e);
            return false;
        } finally {
            CloseUtils.closeQuietly(fis);
            CloseUtils.closeQuietly(fos);
        }
    }

    public static synchronized String decrypt(PrivateKey privateKey, String data) {
        try {
            cipher.init(Cipher.DECRYPT_MODE, privateKey);

            // The whole decoded input goes to one doFinal, so it must be a single block as encrypt
            // produces, not encryptFile's multi-block output.
            byte[] bytes = cipher.doFinal(CryptoUtils.decode(data));

            return new String(bytes);
        } catch (Exception e) {
            Log.d(LOG_TAG, "decrypt failed", e);
            return null;
        }
    }

    public static String sign(String data, String key) {
        try {
            PrivateKey privateKey = parsePrivateKey(key);

            Signature signature = Signature.getInstance(SIGN_ALGORITHM);
            signature.initSign(privateKey);
            // The data is signed as UTF-8 bytes, and verify must hash the same bytes for the
            // signature to match.
            signature.update(data.getBytes(UTF8_CHARSET));

            byte[] signed = signature.sign();
            return new String(CryptoUtils.encode(signed));
        } catch (Exception e) {
            Log.d(LOG_TAG, "sign failed", e);
            return null;
        }
    }

    /**
     * Returns false both for a mismatched signature and for a key or signature that cannot be
     * decoded, so callers cannot tell these cases apart.
     */
    public static boolean verify(String data, String sign, String key) {
        try {
            KeyFactory keyFactory = KeyFactory.getInstance(RSA_ALGORITHM);

            byte[] encodedKey = CryptoUtils.decode(key);
            PublicKey pubKey = keyFactory.generatePublic(new X509EncodedKeySpec(encodedKey));

            java.security.Signature signature = Signature.getInstance(SIGN_ALGORITHM);
            signature.initVerify(pubKey);
            signature.update(data.getBytes(UTF8_CHARSET));

            return signature.verify(CryptoUtils.decode(sign));
        } catch (Exception e) {
            Log.d(LOG_TAG, "verify sign failed", e);
            return false;
        }
    }
}
