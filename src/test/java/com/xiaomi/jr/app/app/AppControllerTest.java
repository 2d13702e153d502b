package com.xiaomi.jr.app.app;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.webkit.CookieManager;

import com.xiaomi.jr.common.utils.SharedPrefsUtils;
import com.xiaomi.jr.scaffold.app.MiFiAppController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/**
 * The app controller that the start sets: clearing the cache drops the profile, the web cookies
 * and the cache files, and keeps the WebView's own cache directory.
 */
@RunWith(RobolectricTestRunner.class)
public class AppControllerTest {

    @Test
    public void clearCacheDropsProfileCookiesAndFilesButKeepsWebViewCache() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // One entry in the user_profile prefs; clearing the cache must remove it.
        SharedPrefsUtils.putString(app, "user_profile", "name", "someone");
        CookieManager.getInstance().setCookie("https://m.finance.example", "session=1");
        File cached = new File(app.getCacheDir(), "page.html");
        assertTrue(cached.createNewFile());
        File webViewCache = new File(app.getCacheDir(), "WebView");
        // The WebView directory sits inside the cache directory, so clearing has to skip it while
        // deleting its siblings.
        assertTrue(webViewCache.mkdirs());

        MiFiAppController.get().clearCache(app);

        assertNull(SharedPrefsUtils.getString(app, "user_profile", "name"));
        // hasCookies checks all cookies, not only the one set above.
        assertFalse(CookieManager.getInstance().hasCookies());
        assertFalse(cached.exists());
        assertTrue(webViewCache.exists());
    }
}
