package com.braneto.internal.hybrid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.util.Base64;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;

@RunWith(RobolectricTestRunner.class)
public class HybridConfigTest {

    /**
     * Builds a remote config as the parser reads it. The signed payload is the "content" string
     * itself, not a nested object, so a signature must cover exactly those characters. A null
     * signature leaves the "signature" key out entirely.
     */
    private static String remoteConfig(long expires, String signature) throws Exception {
        String content = new JSONObject()
                .put("expires", expires)
                .put("features", new org.json.JSONArray().put(new JSONObject().put("name", "Navigator")))
                .put("permissions", new org.json.JSONArray().put(new JSONObject().put("uri", "https://*.partner.example")))
                .toString();
        JSONObject config = new JSONObject().put("content", content);
        if (signature != null) {
            config.put("signature", signature);
        }
        return config.toString();
    }

    @Test
    public void builtInConfigNamesThePaymentFeaturesAndPages() throws Exception {
        // With a null argument, the XML parser reads the config built into the app.
        Config config = XmlConfigParser.create(RuntimeEnvironment.getApplication()).parse(null);
        assertNotNull(config.getFeature("Navigator"));
        assertNotNull(config.getFeature("SmsCaptcha"));
        assertNull(config.getFeature("Counter"));

        HybridPermissionManager pages = new HybridPermissionManager(config);
        assertTrue(pages.isValid("https://api.wallet.example/app/home"));
        assertTrue(pages.isValid("https://wallet.example/"));
        // Plain http is refused even on an allowed host.
        assertFalse(pages.isValid("http://api.wallet.example/app/home"));
        // "evilwallet.example" ends with the text "wallet.example" and is still refused, so hosts
        // are matched as domains, not as string suffixes.
        assertFalse(pages.isValid("https://evilwallet.example/"));
        assertFalse(pages.isValid(null));
    }

    @Test
    public void remoteConfigIsRefusedWhenExpiredOrNotSignedByTheApp() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        long tomorrow = System.currentTimeMillis() + 86400000L;

        Config expired = JsonConfigParser.createFromString(remoteConfig(System.currentTimeMillis() - 1000, null)).parse(null);
        assertTrue(new SecurityManager(expired, context).isExpired());

        Config unsigned = JsonConfigParser.createFromString(remoteConfig(tomorrow, null)).parse(null);
        assertFalse(new SecurityManager(unsigned, context).isExpired());
        assertFalse(new SecurityManager(unsigned, context).isValidSignature());

        // a well-formed signature by a key that is not the app's own is refused too
        KeyPair other = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        // This first parse only yields the content string exactly as the parser keeps it, so the
        // signature below is made over the same bytes. Its empty signature is never checked.
        Config parsed = JsonConfigParser.createFromString(remoteConfig(tomorrow, "")).parse(null);
        Signature signer = Signature.getInstance("SHA256withRSA");
        signer.initSign(other.getPrivate());
        signer.update(parsed.getContent().getBytes("UTF-8"));
        String signature = Base64.encodeToString(signer.sign(), Base64.NO_WRAP);
        Config signed = JsonConfigParser.createFromString(remoteConfig(tomorrow, signature)).parse(null);
        // Features and permissions are read even though the signature is refused. Parsing does not
        // depend on the signature check.
        assertEquals("Navigator", signed.getFeature("Navigator").getName());
        assertTrue(new HybridPermissionManager(signed).isValid("https://pay.partner.example/"));
        assertFalse(new SecurityManager(signed, context).isValidSignature());
    }

    @Test(expected = HybridException.class)
    public void malformedRemoteConfigIsAnError() throws Exception {
        // "content" must be a string. A number is a HybridException, not an empty config.
        JsonConfigParser.createFromString("{\"content\": 1}").parse(null);
    }

    @Test
    public void paymentPageReachesItsFeaturesOnlyFromAnAllowedPage() throws Exception {
        android.app.Activity activity = org.robolectric.Robolectric.buildActivity(android.app.Activity.class).setup().get();
        HybridManager manager = new HybridManager(activity, new android.webkit.WebView(activity));
        braneto.hybrid.PageContext page = new braneto.hybrid.PageContext();
        page.setUrl("https://api.wallet.example/app/pay");
        // The page context is read on each call, so changing its URL later affects the next
        // lookup.
        manager.setPageContext(page);

        // Code 0 means the call ran. 204 is the answer both for a feature missing from the config
        // and for a page outside the allowed hosts.
        assertEquals(0, new JSONObject(manager.invoke("Navigator", "finish", null, null)).getInt("code"));
        assertTrue(activity.isFinishing());
        assertEquals(204, new JSONObject(manager.lookup("Counter", "pay")).getInt("code"));

        page.setUrl("https://evilwallet.example/pay");
        assertEquals(204, new JSONObject(manager.lookup("Navigator", "finish")).getInt("code"));
    }
}
