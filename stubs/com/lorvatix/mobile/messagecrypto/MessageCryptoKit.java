/* Stand-in for the native message crypto library of MessageCrypto (libmessageCryptoKit, not served
 * by Maven Central): the same calls in Java. A session is agreed by ECDH on P-256: requestSR sends
 * the client's public key, importSR takes the server's public key (both X.509-encoded) and derives
 * the session key SHA-256(shared secret || client key || server key); messages are AES-256-GCM,
 * a 12-byte nonce ahead of the cipher text. Session ids come as raw bytes (encrypt, requestSR) or
 * as the bytes of their Base64 text (decrypt, importSR); both name the same session. */
package com.lorvatix.mobile.messagecrypto;

import android.util.Base64;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import javax.crypto.Cipher;
import javax.crypto.KeyAgreement;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

final class MessageCryptoKit {

    static final int OK = 0;
    static final int ERROR_HANDLE = 0x10000001;
    static final int ERROR_NO_SESSION = 0x10000002;
    static final int ERROR_BAD_RESPONSE = 0x10000003;
    static final int ERROR_CRYPTO = 0x10000004;

    private static final AtomicLong NEXT = new AtomicLong(1);
    private static final Map<Long, Map<String, Session>> CONTEXTS = new HashMap<>();
    private static final SecureRandom RANDOM = new SecureRandom();

    private static final class Session {
        KeyPair own;
        byte[] key;
    }

    private MessageCryptoKit() {
    }

    static synchronized JniResult<Long> init() {
        long handle = NEXT.getAndIncrement();
        CONTEXTS.put(handle, new HashMap<String, Session>());
        return new JniResult<>(OK, handle);
    }

    static synchronized JniResult<Integer> release(long handle) {
        return new JniResult<>(CONTEXTS.remove(handle) == null ? ERROR_HANDLE : OK, 0);
    }

    static synchronized JniResult<Integer> releaseAll(long handle) {
        Map<String, Session> sessions = CONTEXTS.get(handle);
        if (sessions == null) {
            return new JniResult<>(ERROR_HANDLE, 0);
        }
        sessions.clear();
        return new JniResult<>(OK, 0);
    }

    /** Request: version 1, client type, the client public key, client version, device info. */
    static synchronized JniResult<byte[]> requestSR(long handle, byte[] sessionId, byte[] clientVersion,
                                                    byte[] deviceInfo, int clientType) {
        Map<String, Session> sessions = CONTEXTS.get(handle);
        if (sessions == null) {
            return new JniResult<>(ERROR_HANDLE, null);
        }
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
            generator.initialize(new ECGenParameterSpec("secp256r1"), RANDOM);
            Session session = new Session();
            session.own = generator.generateKeyPair();
            sessions.put(rawId(sessionId), session);
            byte[] pub = session.own.getPublic().getEncoded();
            ByteBuffer out = ByteBuffer.allocate(1 + 4 + 3 * 4 + pub.length + clientVersion.length + deviceInfo.length);
            out.put((byte) 1).putInt(clientType);
            out.putInt(pub.length).put(pub);
            out.putInt(clientVersion.length).put(clientVersion);
            out.putInt(deviceInfo.length).put(deviceInfo);
            return new JniResult<>(OK, out.array());
        } catch (GeneralSecurityException e) {
            return new JniResult<>(ERROR_CRYPTO, null);
        }
    }

    static synchronized JniResult<Integer> importSR(long handle, byte[] serverKey, byte[] sessionId) {
        Session session = find(handle, textId(sessionId));
        if (session == null || session.own == null) {
            return new JniResult<>(session == null && !CONTEXTS.containsKey(handle) ? ERROR_HANDLE : ERROR_NO_SESSION, 0);
        }
        try {
            PublicKey server = KeyFactory.getInstance("EC").generatePublic(new X509EncodedKeySpec(serverKey));
            KeyAgreement agreement = KeyAgreement.getInstance("ECDH");
            agreement.init(session.own.getPrivate());
            agreement.doPhase(server, true);
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.update(agreement.generateSecret());
            digest.update(session.own.getPublic().getEncoded());
            digest.update(serverKey);
            session.key = digest.digest();
            return new JniResult<>(OK, 0);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return new JniResult<>(ERROR_BAD_RESPONSE, 0);
        }
    }

    static synchronized JniResult<byte[]> encrypt(long handle, byte[] sessionId, byte[] msg, byte[] clientVersion,
                                                  byte[] deviceInfo, int clientType, boolean isSessionMsg) {
        Session session = find(handle, rawId(sessionId));
        if (session == null || session.key == null) {
            return new JniResult<>(ERROR_NO_SESSION, null);
        }
        try {
            byte[] nonce = new byte[12];
            RANDOM.nextBytes(nonce);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(session.key, "AES"), new GCMParameterSpec(128, nonce));
            byte[] body = cipher.doFinal(msg);
            return new JniResult<>(OK, ByteBuffer.allocate(12 + body.length).put(nonce).put(body).array());
        } catch (GeneralSecurityException e) {
            return new JniResult<>(ERROR_CRYPTO, null);
        }
    }

    static synchronized JniResult<byte[]> decrypt(long handle, byte[] msg, byte[] sessionId) {
        Session session = find(handle, textId(sessionId));
        if (session == null || session.key == null) {
            return new JniResult<>(ERROR_NO_SESSION, null);
        }
        if (msg.length < 12 + 16) {
            return new JniResult<>(ERROR_CRYPTO, null);
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(session.key, "AES"), new GCMParameterSpec(128, msg, 0, 12));
            return new JniResult<>(OK, cipher.doFinal(msg, 12, msg.length - 12));
        } catch (GeneralSecurityException e) {
            return new JniResult<>(ERROR_CRYPTO, null);
        }
    }

    private static Session find(long handle, String id) {
        Map<String, Session> sessions = CONTEXTS.get(handle);
        return sessions == null ? null : sessions.get(id);
    }

    private static String rawId(byte[] sessionId) {
        return Base64.encodeToString(sessionId, Base64.NO_WRAP);
    }

    private static String textId(byte[] sessionId) {
        return new String(sessionId, StandardCharsets.UTF_8).trim();
    }
}
