package com.lorvatix.mobile.messagecrypto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.util.Base64;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.KeyAgreement;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/** A session agreed with a server (played here) and messages both ways. */
@RunWith(RobolectricTestRunner.class)
public class MessageCryptoTest {

    /**
     * Session ids travel Base64-encoded; NO_WRAP keeps them free of line breaks.
     */
    private static final String SESSION = Base64.encodeToString("session-0001".getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);

    @Test
    public void agreedSessionCarriesMessagesBothWays() throws Exception {
        MessageCrypto crypto = MessageCrypto.createInstance(RuntimeEnvironment.getApplication());
        // Request layout, big-endian: byte 1, int 1, int length plus client public key (X.509),
        // int length plus "Android-" version string.
        ByteBuffer request = ByteBuffer.wrap(Base64.decode(crypto.generateServerRandomRequest(SESSION), Base64.NO_WRAP));
        assertEquals(1, request.get());
        assertEquals(1, request.getInt());
        byte[] clientKey = new byte[request.getInt()];
        request.get(clientKey);
        byte[] version = new byte[request.getInt()];
        request.get(version);
        assertEquals("Android-" + MessageCrypto.getVersion(), new String(version, StandardCharsets.UTF_8));

        // The test plays the server: a P-256 key pair and ECDH against the client's key.
        KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
        generator.initialize(new ECGenParameterSpec("secp256r1"));
        KeyPair server = generator.generateKeyPair();
        KeyAgreement agreement = KeyAgreement.getInstance("ECDH");
        agreement.init(server.getPrivate());
        agreement.doPhase(KeyFactory.getInstance("EC").generatePublic(new X509EncodedKeySpec(clientKey)), true);
        // Session key = SHA-256(shared secret, client key, server key), in that order; the 32-byte
        // digest gives AES-256.
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        digest.update(agreement.generateSecret());
        digest.update(clientKey);
        digest.update(server.getPublic().getEncoded());
        SecretKeySpec key = new SecretKeySpec(digest.digest(), "AES");

        assertTrue(crypto.exchangeKey(SESSION, Base64.encodeToString(server.getPublic().getEncoded(), Base64.NO_WRAP)));

        // Sent message layout: 12-byte nonce, then ciphertext with a 128-bit tag.
        byte[] sent = crypto.encryptMessage("{\"cardNo\":\"6222\"}".getBytes(StandardCharsets.UTF_8), SESSION);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(128, sent, 0, 12));
        assertEquals("{\"cardNo\":\"6222\"}", new String(cipher.doFinal(sent, 12, sent.length - 12), StandardCharsets.UTF_8));

        byte[] nonce = new byte[12];
        cipher.init(Cipher.ENCRYPT_MODE, key, new GCMParameterSpec(128, nonce));
        byte[] body = cipher.doFinal("ok".getBytes(StandardCharsets.UTF_8));
        // The reply uses the same layout: nonce first, then ciphertext and tag.
        byte[] reply = ByteBuffer.allocate(12 + body.length).put(nonce).put(body).array();
        assertArrayEquals("ok".getBytes(StandardCharsets.UTF_8),
                crypto.decryptMessage(SESSION, Base64.encodeToString(reply, Base64.NO_WRAP)));

        // Flipping one bit of the tag must make the GCM check fail, surfacing as a nonzero error
        // code.
        reply[reply.length - 1] ^= 1;
        try {
            crypto.decryptMessage(SESSION, Base64.encodeToString(reply, Base64.NO_WRAP));
            fail("a changed reply was opened");
        } catch (MessageCryptoException expected) {
            assertTrue(expected.getErrorCode() != 0);
        }
    }

    @Test
    public void noSessionOrNoInputIsRefused() throws Exception {
        MessageCrypto crypto = MessageCrypto.createInstance(RuntimeEnvironment.getApplication());
        // Before any key exchange the arguments are valid, so the refusal must not be the
        // parameter error.
        try {
            crypto.encryptMessage("x".getBytes(StandardCharsets.UTF_8), SESSION);
            fail("encrypted without a session");
        } catch (MessageCryptoException expected) {
            assertTrue(expected.getErrorCode() != MessageCryptoException.PARAMETER_ERROR_CODE);
        }
        try {
            crypto.exchangeKey(SESSION, "");
            fail("empty response taken");
        } catch (MessageCryptoException expected) {
            assertEquals(MessageCryptoException.PARAMETER_ERROR_CODE, expected.getErrorCode());
        }
        // Create the session first, so the next failure comes from the three-byte key alone.
        crypto.generateServerRandomRequest(SESSION);
        try {
            crypto.exchangeKey(SESSION, Base64.encodeToString(new byte[]{1, 2, 3}, Base64.NO_WRAP));
            fail("a malformed server key was taken");
        } catch (MessageCryptoException expected) {
            assertTrue(expected.getErrorCode() != 0);
        }
    }
}
