package com.syvonix.lib.applet.rest.model;

import android.util.Base64;

import com.google.gson.reflect.TypeToken;
import com.syvonix.lib.applet.modules.common.CommonKt;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * An answer of a store that encrypts its data (FinStoreConfig.encryptServerData): encryptedData is
 * the Base64 of the AES encryption (key: the md5 of the SDK secret) of {"uuid":..., "data":...}.
 */
public class EncryptInfo<T> {

    private final String encryptedData;

    public EncryptInfo(String encryptedData) {
        this.encryptedData = encryptedData;
    }

    /** The decrypted uuid and data; a wrong secret or broken data gives a DecryptInfo with neither. */
    public DecryptInfo<T> decryptInfo(String sdkSecret, Class<T> dataClass) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            // A null secret becomes the text "null" instead of throwing. The 16-byte MD5 digest
            // serves as a 128-bit AES key.
            byte[] key = MessageDigest.getInstance("MD5").digest(String.valueOf(sdkSecret).getBytes(StandardCharsets.UTF_8));
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
            // Bad Base64, a wrong key or broken padding throws, and the catch below turns that
            // into the empty DecryptInfo.
            String json = new String(cipher.doFinal(Base64.decode(encryptedData, Base64.NO_WRAP)), StandardCharsets.UTF_8);
            DecryptInfo<T> info = CommonKt.getGSon().fromJson(json,
                    TypeToken.getParameterized(DecryptInfo.class, dataClass).getType());
            // Gson returns null for empty text, and that gets the same empty result as a failure.
            return info != null ? info : new DecryptInfo<T>(null, null);
        } catch (Exception e) {
            return new DecryptInfo<>(null, null);
        }
    }
}
