package com.norlatix.wallet.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Bundle;
import android.util.Base64;

import com.lorvatix.mobile.messagecrypto.MessageCrypto;
import com.norlatix.common.data.Params;
import com.norlatix.common.data.Session;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.security.KeyPairGenerator;
import java.security.spec.ECGenParameterSpec;

/** The wallet's encrypted messages (CFCA_SIP): what goes out under the session comes back readable. */
@RunWith(RobolectricTestRunner.class)
public class WalletUtilsCryptoTest {

    @Test
    public void anEncryptedReplyIsReadUnderTheSessionItCameIn() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The key exchange runs under the value WalletUtils keeps in its private CERTIFICATE
        // field, read by reflection rather than copied into the test.
        Field field = WalletUtils.class.getDeclaredField("CERTIFICATE");
        field.setAccessible(true);
        String sessionId = (String) field.get(null);
        MessageCrypto crypto = MessageCrypto.createInstance(app);
        crypto.generateServerRandomRequest(sessionId);
        // The server's half of the exchange is a fresh secp256r1 public key, sent X.509-encoded as
        // Base64 without line breaks.
        KeyPairGenerator server = KeyPairGenerator.getInstance("EC");
        server.initialize(new ECGenParameterSpec("secp256r1"));
        assertTrue(crypto.exchangeKey(sessionId,
                Base64.encodeToString(server.generateKeyPair().getPublic().getEncoded(), Base64.NO_WRAP)));

        Session session = new Session(app, "u-1");
        // CFCA_SIP as encryptPriority under p-1 selects the encrypted path.
        session.getStorage().put("p-1", "encryptPriority", "CFCA_SIP");
        Params order = new Params().put("cardNo", "6222").put("amount", "300");
        String message = (String) WalletUtils.getEncryptedInfo(session, "p-1", order, crypto).get("encryptInfo");

        // Decryption uses the same session, p-1 and crypto instance that encrypted the order.
        Bundle reply = WalletUtils.decryptResult(session, "p-1", message, crypto);
        assertEquals("6222", reply.getString("cardNo"));
        assertEquals("300", reply.getString("amount"));
    }
}
