package com.xiaomi.jr.permission;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import com.miui.supportlite.app.AlertDialog;
import com.norlatix.fingerprint.BindFingerprintTest;
import com.xiaomi.jr.R;
import com.xiaomi.jr.app.MiFinanceActivity;
import com.xiaomi.jr.start.AppStart;
import com.xiaomi.jr.start.Touch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemProperties;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PermissionRequestTest {
    private final List<String> results = new ArrayList<>();

    private final PermissionRequest.PermissionCallback callback = new PermissionRequest.PermissionCallback() {
        @Override
        public void onGranted() {
            results.add("granted");
        }

        @Override
        public void onDenied(String[] deniedPermissions) {
            results.add("denied " + String.join(",", deniedPermissions));
        }
    };

    @Test
    public void grantedPermissionAnswersAtOnce() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);

        PermissionManager.requestSingle(activity, Manifest.permission.CAMERA, callback);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("[granted]", results.toString());
        assertEquals(PermissionUtils.PermissionStatus.GRANTED,
                PermissionUtils.getPermissionStatus(activity, Manifest.permission.CAMERA));
    }

    @Test
    public void deniedPermissionIsAskedOnThePermissionPageThenRoutedToSettings() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertEquals(PermissionUtils.PermissionStatus.SHOULD_REQUEST_RUNTIME,
                PermissionUtils.getPermissionStatus(activity, Manifest.permission.CAMERA));

        PermissionManager.requestSingle(activity, Manifest.permission.CAMERA, callback);
        Intent request = shadowOf(activity).getNextStartedActivity();
        assertEquals(PermissionActivity.class.getName(), request.getComponent().getClassName());
        assertArrayEquals(new String[]{Manifest.permission.CAMERA},
                request.getStringArrayExtra(PermissionActivity.EXTRA_NECESSARY_PERMISSIONS));

        PermissionActivity page = Robolectric.buildActivity(PermissionActivity.class, request).setup().get();
        page.onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_DENIED});
        // the result reaches the caller after a short delay
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertTrue(page.isFinishing());
        assertEquals("[denied " + Manifest.permission.CAMERA + "]", results.toString());
        // asked once and refused without a rationale: the next request goes to the settings
        assertTrue(PermissionUtils.isRequested(activity, Manifest.permission.CAMERA));
        assertEquals(PermissionUtils.PermissionStatus.SHOULD_REQUEST_SETTING,
                PermissionUtils.getPermissionStatus(activity, Manifest.permission.CAMERA));
    }

    @Test
    public void optionalPermissionOfAFeatureIsOfferedOnlyWhileItHasChancesLeft() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PermissionFrequencyController.ensureConfig(activity, "scan", Manifest.permission.ACCESS_FINE_LOCATION,
                60 * 60 * 1000L, 0);

        PermissionManager.requestWithOptions(activity, new String[]{Manifest.permission.CAMERA}, "scan", "home", callback);
        Intent first = shadowOf(activity).getNextStartedActivity();
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                first.getStringArrayExtra("unnecessary_permissions"));
        PermissionActivity page = Robolectric.buildActivity(PermissionActivity.class, first).setup().get();
        page.onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // its one chance is spent: the next request asks for the camera alone
        PermissionManager.requestWithOptions(activity, new String[]{Manifest.permission.CAMERA}, "scan", "home", callback);
        Intent second = shadowOf(activity).getNextStartedActivity();
        assertEquals(PermissionActivity.class.getName(), second.getComponent().getClassName());
        assertEquals(null, second.getStringArrayExtra("unnecessary_permissions"));
    }

    /** A MIUI phone with hidden (invisible) mode on. */
    public static class HiddenModePhone extends BindFingerprintTest.MiuiPhone {
        @Override
        protected void attachBaseContext(Context base) {
            ShadowSystemProperties.override("persist.sys.invisible_mode", "1");
            super.attachBaseContext(base);
        }
    }

    @Test
    @Config(application = HiddenModePhone.class)
    public void cameraAskedInHiddenModeShowsTheHiddenModeDialogWhoseCancelDenies() throws Exception {
        MiFinanceActivity home = (MiFinanceActivity) AppStart.launch();
        PermissionManager.requestSingle(home, Manifest.permission.CAMERA, callback);
        shadowOf(Looper.getMainLooper()).idle();

        // the app's hidden-mode dialog (handler 2) asks to turn hidden mode off; its Cancel denies
        AlertDialog dialog = (AlertDialog) home.getSupportFragmentManager().findFragmentByTag("hide_mode_alert");
        assertEquals("Hidden mode is on", ((TextView) dialog.getView().findViewById(R.id.title)).getText().toString());
        assertTrue(dialog.getMessageView().getText().toString().startsWith("Hidden mode is on, so the app cannot use"));
        assertEquals("Turn off", dialog.getPositiveButton().getText().toString());
        Touch.tap(dialog.getNegativeButton());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[denied " + Manifest.permission.CAMERA + "]", results.toString());
    }

    @Test
    public void permissionRefusedBeforeIsOfferedInTheAppsDialogThenGrantedInTheSettings() throws Exception {
        MiFinanceActivity home = (MiFinanceActivity) AppStart.launch();
        // the camera was refused before, with no rationale to show: the request goes to the settings
        PermissionUtils.setRequested(home, Manifest.permission.CAMERA, true);
        PermissionManager.requestSingle(home, Manifest.permission.CAMERA, callback);
        PermissionActivity page = Robolectric.buildActivity(PermissionActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // the app's own dialog (PermissionDialogHelper), not the library's default
        AlertDialog dialog = (AlertDialog) page.getSupportFragmentManager().findFragmentByTag("MiFiPermission_showAlert");
        assertEquals("Allow permissions in Settings", ((TextView) dialog.getView().findViewById(R.id.title)).getText().toString());
        // the message reads dark on the dialog's white, though the permission page's theme is dark
        TextView message = dialog.getView().findViewById(R.id.message_textview);
        assertTrue(message.getText().toString().contains("Camera: Scans codes and takes identity photos"));
        assertEquals(0xFF333333, message.getCurrentTextColor());
        assertEquals("Cancel", dialog.getNegativeButton().getText().toString());
        Touch.tap(dialog.getPositiveButton());
        // the user grants it in the app's settings page and comes back
        Intent settings = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        shadowOf(page.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        shadowOf(page).receiveResult(settings, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("[granted]", results.toString());
    }
}
