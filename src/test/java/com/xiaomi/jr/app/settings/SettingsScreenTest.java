package com.xiaomi.jr.app.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroup;
import androidx.preference.SwitchPreferenceCompat;

import com.xiaomi.jr.app.R;
import com.xiaomi.jr.app.settings.function.FunctionSettingsFragment;
import com.xiaomi.jr.deeplink.DeeplinkUtils;
import com.xiaomi.jr.guard.fingerprint.FingerprintSettings;
import com.xiaomi.jr.guard.lockpattern.ChooseLockPatternActivity;
import com.xiaomi.jr.guard.lockpattern.ConfirmLockPatternActivity;
import com.xiaomi.jr.guard.lockpattern.LockPatternUtils;
import com.xiaomi.jr.guard.lockpattern.LockPatternView;
import com.xiaomi.jr.scaffold.LinkableActivity;
import com.xiaomi.jr.scaffold.helpers.UrlConstants;
import com.xiaomi.jr.start.Touch;
import com.xiaomi.jr.web.WebFragment;

import appserver.AppServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowFingerprintManager;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

/**
 * Settings: the screen opens on the root list with the version entry; signed out, the account
 * entries (sign out, reset password) are hidden; each sub-list opens from its entry.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreenTest {
    private final AppServer server = new AppServer();

    @Before
    public void setUp() throws Exception {
        System.setProperty("mifi.api.host", server.start());
    }

    @After
    public void tearDown() throws Exception {
        System.clearProperty("mifi.api.host");
        server.stop();
    }

    @Test
    public void settingsShowVersionAndHideAccountEntriesWhenSignedOut() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        PreferenceFragmentCompat settings = (PreferenceFragmentCompat)
                activity.getSupportFragmentManager().findFragmentByTag("settings");

        assertNotNull(settings.findPreference("version"));
        assertTrue(settings.findPreference("version").isVisible());
        assertFalse(settings.findPreference("sign_out").isVisible());
        assertFalse(settings.findPreference("reset_password").isVisible());
    }

    @Test
    public void eachEntryOpensItsListAndBackReturnsToTheRoot() {
        // gesture password and benefit notices are there for a signed-in user
        shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account("alice", "com.xiaomi"));
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        PreferenceFragmentCompat root = (PreferenceFragmentCompat)
                activity.getSupportFragmentManager().findFragmentByTag("settings");
        Object[][] entries = {
                {"version", VersionPreferenceFragment.class, "check_version"},
                {"gesture", GesturePasswordSettingFragment.class, "show_gesture_track"},
                {"benefits_notification", BenefitsNotificationSettingsFragment.class, "benefits_notification_sms"},
                {"permission", PermissionSettingsFragment.class, "permission_container"},
                {"privacy", PrivacySettingsFragment.class, "personalized"},
        };
        for (Object[] entry : entries) {
            root.findPreference((String) entry[0]).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            activity.getSupportFragmentManager().executePendingTransactions();
            PreferenceFragmentCompat shown = (PreferenceFragmentCompat)
                    activity.getSupportFragmentManager().findFragmentById(R.id.settings);
            assertEquals(entry[1], shown.getClass());
            assertNotNull((String) entry[2], shown.findPreference((String) entry[2]));
            if (shown instanceof PermissionSettingsFragment) {
                PreferenceGroup groups = shown.findPreference("permission_container");
                assertTrue(groups.getPreferenceCount() > 0);
                assertNotNull(groups.getPreference(0).getKey());
            }
            activity.onBackPressed();
            assertEquals(activity.getString(R.string.more_settings), activity.getTitle().toString());
        }
    }

    @Test
    public void functionListShowsTheCatalogueTheServerGives() throws Exception {
        server.addFunction("pay", "Payment", "scan", "Scan to pay");
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        PreferenceFragmentCompat root = (PreferenceFragmentCompat)
                activity.getSupportFragmentManager().findFragmentByTag("settings");
        root.findPreference("function_list").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        FunctionSettingsFragment list = (FunctionSettingsFragment)
                activity.getSupportFragmentManager().findFragmentById(R.id.settings);

        for (long end = System.currentTimeMillis() + 5000; list.findPreference("scan") == null
                && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.yield();
        }
        assertEquals("Scan to pay", list.findPreference("scan").getTitle().toString());
        assertEquals("Payment", list.findPreference("pay").getTitle().toString());
    }

    /** Opens the benefit notices and waits until the server's settings were read. */
    private PreferenceFragmentCompat openBenefits(SettingsActivity activity, int gets) {
        ((PreferenceFragmentCompat) activity.getSupportFragmentManager().findFragmentByTag("settings"))
                .findPreference("benefits_notification").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        activity.getSupportFragmentManager().executePendingTransactions();
        for (long end = System.currentTimeMillis() + 5000; Collections.frequency(server.getPaths(),
                "jr/api/userSetting/get") < gets && System.currentTimeMillis() < end; ) {
            Thread.yield();
        }
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
        }
        return (PreferenceFragmentCompat) activity.getSupportFragmentManager().findFragmentById(R.id.settings);
    }

    @Test
    public void benefitNoticeSwitchIsKeptByTheServer() throws Exception {
        shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account("alice", "com.xiaomi"));
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        PreferenceFragmentCompat benefits = openBenefits(activity, 1);
        SwitchPreferenceCompat sms = benefits.findPreference("benefits_notification_sms");
        assertFalse(sms.isChecked());
        sms.callChangeListener(true);
        for (long end = System.currentTimeMillis() + 5000; !server.getPaths().contains("jr/api/userSetting/set")
                && System.currentTimeMillis() < end; ) {
            Thread.yield();
        }
        activity.onBackPressed();

        // on another phone, where the switch was never touched
        benefits.getPreferenceManager().getSharedPreferences().edit().clear().commit();
        assertTrue(((SwitchPreferenceCompat) openBenefits(activity, 2).findPreference("benefits_notification_sms")).isChecked());
    }

    @Test
    public void aboutUsOpensTheAboutPage() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ((PreferenceFragmentCompat) activity.getSupportFragmentManager().findFragmentByTag("settings"))
                .findPreference("about_us").performClick();
        shadowOf(Looper.getMainLooper()).idle();

        LinkableActivity page = Robolectric.buildActivity(LinkableActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        WebFragment web = (WebFragment) page.getSupportFragmentManager().findFragmentByTag("web");
        assertEquals("http://www.portal.example/about", shadowOf(web.getWebView()).getLastLoadedUrl());
    }

    private static void assertShown(View view) {
        assertTrue("not shown: " + view, view.isShown() && view.getWidth() > 0 && view.getHeight() > 0);
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp-xxhdpi")
    public void miuiStyleSettingsShowTheRootList() {
        // the app's more-settings link opens the page
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        DeeplinkUtils.openDeeplink(caller, null, UrlConstants.MORE_SETTINGS_URL);
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(caller).getNextStartedActivity();
        MiuiStyleSettingActivity activity = Robolectric.buildActivity(MiuiStyleSettingActivity.class,
                started != null ? started : shadowOf(caller.getApplication()).getNextStartedActivity()).setup().get();
        PreferenceFragmentCompat settings = (PreferenceFragmentCompat)
                activity.getSupportFragmentManager().findFragmentByTag("settings");

        assertTrue(settings.isVisible());
        assertNotNull(settings.findPreference("version"));
        View list = activity.findViewById(R.id.nested_scroll_view);
        assertShown(list);
        TextView large = activity.findViewById(R.id.movable_title);
        assertShown(large);
        assertEquals(activity.getString(R.string.more_settings), large.getText().toString());

        // a finger scrolls the list up: the bar collapses to its small title
        int[] at = new int[2];
        list.getLocationInWindow(at);
        float x = at[0] + list.getWidth() / 2f;
        float y = at[1] + list.getHeight() / 2f;
        View root = list.getRootView();
        long down = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 20; i++) {
            root.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 10, MotionEvent.ACTION_MOVE, x, y - i * 40, 0));
        }
        root.dispatchTouchEvent(MotionEvent.obtain(down, down + 300, MotionEvent.ACTION_UP, x, y - 800, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertShown(activity.findViewById(R.id.title));

        Touch.tap(activity.findViewById(R.id.action_back));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aGoodFingerTurnsFingerprintUnlockOn() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(AccountManager.get(app)).addAccount(new Account("alice", "com.xiaomi"));
        ShadowFingerprintManager fingerprints = Shadow.extract(app.getSystemService(FingerprintManager.class));
        fingerprints.setIsHardwareDetected(true);
        fingerprints.setDefaultFingerprints(1);
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        SwitchPreferenceCompat fingerprint = ((PreferenceFragmentCompat) activity.getSupportFragmentManager()
                .findFragmentByTag("settings")).findPreference("fingerprint");

        fingerprint.callChangeListener(true);
        fingerprints.authenticationSucceeds();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(fingerprint.isChecked());
        assertTrue(FingerprintSettings.isEnabled(activity));
    }

    @Test
    public void aConfirmedPatternAndTheAccountPasswordTurnTheGestureLockOff() {
        Application app = RuntimeEnvironment.getApplication();
        SettingsActivity activity = gestureSettingsWithAPattern(app);
        ((PreferenceFragmentCompat) activity.getSupportFragmentManager().findFragmentById(R.id.settings))
                .findPreference("gesture").callChangeListener(false);

        confirmThePattern(activity);
        for (long end = System.currentTimeMillis() + 5000; LockPatternUtils.isPatternSet(app)
                && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.yield();
        }
        assertFalse(LockPatternUtils.isPatternSet(app));
    }

    @Test
    public void aConfirmedPatternLeadsToANewPatternWhenChangingIt() {
        Application app = RuntimeEnvironment.getApplication();
        SettingsActivity activity = gestureSettingsWithAPattern(app);
        ((PreferenceFragmentCompat) activity.getSupportFragmentManager().findFragmentById(R.id.settings))
                .findPreference("change_lock_pattern").performClick();

        confirmThePattern(activity);
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }

        // the old pattern stays until the new one is drawn
        assertEquals(ChooseLockPatternActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(LockPatternUtils.isPatternSet(app));
    }

    /** Alice's gesture settings page, opened from Settings while her pattern (an L on the top rows) is on. */
    private static SettingsActivity gestureSettingsWithAPattern(Application app) {
        shadowOf(AccountManager.get(app)).addAuthenticator("com.xiaomi");
        shadowOf(AccountManager.get(app)).addAccount(new Account("alice", "com.xiaomi"));
        LockPatternUtils.savePattern(app, Arrays.asList(LockPatternView.Cell.of(0, 0), LockPatternView.Cell.of(0, 1),
                LockPatternView.Cell.of(0, 2), LockPatternView.Cell.of(1, 2)));
        LockPatternUtils.setPatternPasswordEnabled(app, true);
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ((PreferenceFragmentCompat) activity.getSupportFragmentManager().findFragmentByTag("settings"))
                .findPreference("gesture").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        activity.getSupportFragmentManager().executePendingTransactions();
        return activity;
    }

    /** Draws the saved pattern on the confirm screen that the settings page asked for and hands back its answer. */
    private static void confirmThePattern(SettingsActivity activity) {
        ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        ConfirmLockPatternActivity confirm = Robolectric.buildActivity(ConfirmLockPatternActivity.class, asked.intent).setup().get();
        ViewGroup root = (ViewGroup) ((ViewGroup) confirm.findViewById(android.R.id.content)).getChildAt(0);
        LockPatternView pattern = (LockPatternView) root.getChildAt(1);
        float w = pattern.getWidth() / 3f;
        int[] cells = {0, 1, 2, 5};
        for (int i = 0; i < cells.length; i++) {
            pattern.dispatchTouchEvent(MotionEvent.obtain(0, i, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE,
                    w * (cells[i] % 3 + 0.5f), w * (cells[i] / 3 + 0.5f), 0));
        }
        pattern.dispatchTouchEvent(MotionEvent.obtain(0, 9, MotionEvent.ACTION_UP, 0, 0, 0));
        shadowOf(activity).receiveResult(asked.intent, shadowOf(confirm).getResultCode(), shadowOf(confirm).getResultIntent());
    }

    /** The MIUI launcher's side: it tells whether the app's icon is hidden and restores it. */
    public static class Launcher extends android.content.ContentProvider {
        static final java.util.List<String> calls = new java.util.ArrayList<>();

        @Override
        public android.os.Bundle call(String method, String arg, android.os.Bundle extras) {
            calls.add(method + " " + extras.getString("packageName"));
            android.os.Bundle result = new android.os.Bundle();
            result.putString("result", "true");
            return result;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public android.database.Cursor query(android.net.Uri u, String[] p, String s, String[] a, String o) {
            return null;
        }

        @Override
        public String getType(android.net.Uri uri) {
            return null;
        }

        @Override
        public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) {
            return null;
        }

        @Override
        public int delete(android.net.Uri uri, String s, String[] a) {
            return 0;
        }

        @Override
        public int update(android.net.Uri uri, android.content.ContentValues v, String s, String[] a) {
            return 0;
        }
    }

    @Test
    public void hiddenDesktopIconIsOfferedAndRestored() {
        Robolectric.setupContentProvider(Launcher.class, "com.miui.home.app.hide");
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        PreferenceFragmentCompat root = (PreferenceFragmentCompat)
                activity.getSupportFragmentManager().findFragmentByTag("settings");
        for (long end = System.currentTimeMillis() + 5000; !root.findPreference("restorePreference").isVisible()
                && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.yield();
        }
        assertTrue(root.findPreference("restorePreference").isVisible());

        root.findPreference("restoreDesktopIcon").callChangeListener(true);
        assertEquals("restoreHiddenApp com.norlatix.wallet", Launcher.calls.get(Launcher.calls.size() - 1));
    }
}
