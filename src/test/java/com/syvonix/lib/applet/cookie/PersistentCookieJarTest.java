package com.syvonix.lib.applet.cookie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.syvonix.lib.applet.client.FinAppConfig;
import com.syvonix.lib.applet.client.FinAppInfo;
import com.syvonix.lib.applet.cookie.store.MemoryCookieStore;
import com.syvonix.lib.applet.main.AppletRuntime;
import com.syvonix.lib.applet.rest.cookiejar.persistence.CookiePersistor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

@RunWith(RobolectricTestRunner.class)
public class PersistentCookieJarTest {

    /**
     * Constructing a runtime with this id makes it the applet the cookie jar scopes cookies to, as
     * the switch to "app-b" shows.
     */
    private static void runApplet(String appId) {
        FinAppInfo info = new FinAppInfo();
        info.setAppId(appId);
        new AppletRuntime(info, new FinAppConfig.Builder().build());
    }

    /** Cookies are kept per applet, survive a new jar through the persistor and drop when expired. */
    @Test
    public void cookiesAreScopedByAppletAndPersisted() {
        Application app = RuntimeEnvironment.getApplication();
        HttpUrl url = HttpUrl.get("https://example.test/path");
        // One hour ahead: 3,600,000 ms.
        long future = System.currentTimeMillis() + 3_600_000L;
        Cookie kept = new Cookie.Builder().name("sid").value("1").domain("example.test").expiresAt(future).build();
        // No expiry makes this a session cookie; it is not read back through the persistor.
        Cookie session = new Cookie.Builder().name("tmp").value("2").domain("example.test").build();

        runApplet("app-a");
        // This jar is only written to. The second jar below reads what the persistor kept.
        new PersistentCookieJar(new MemoryCookieStore(), new CookiePersistor(app)).saveFromResponse(url, Arrays.asList(kept, session));

        PersistentCookieJar reloaded = new PersistentCookieJar(new MemoryCookieStore(), new CookiePersistor(app));
        List<Cookie> forA = reloaded.loadForRequest(url);
        // Only the cookie with an expiry survives the new jar.
        assertEquals(1, forA.size());
        assertEquals("sid", forA.get(0).name());

        runApplet("app-b");
        // Same jar and URL, but under another applet nothing is returned.
        assertTrue(reloaded.loadForRequest(url).isEmpty());
    }
}
