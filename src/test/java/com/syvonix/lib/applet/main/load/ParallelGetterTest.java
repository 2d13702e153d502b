package com.syvonix.lib.applet.main.load;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.syvonix.lib.applet.db.entity.FinApplet;
import com.syvonix.lib.applet.rest.model.ApiError;
import com.syvonix.lib.applet.rest.model.FrameworkInfo;

import kotlin.Unit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** The applet's info first, then its framework and package side by side; a failure is told by its cause. */
@RunWith(RobolectricTestRunner.class)
public class ParallelGetterTest {

    @Test
    public void aFailedFrameworkIsReportedAsAFrameworkErrorAndAFailedPackageAsAnAppletError() throws Exception {
        assertEquals("framework: no framework", load(new ApiError("no framework", ""), null));
        assertEquals("applet: no package", load(null, new ApiError("no package", "")));
    }

    /** What the listener hears when the framework task and the package task end with these errors (null: success). */
    private static String load(ApiError frameworkError, ApiError packageError) throws InterruptedException {
        String[] heard = new String[1];
        new ParallelGetter().setPreGetAppletInfoTask(new ParallelGetter.SyncTask<Unit, FinApplet, ApiError>() {
            @Override public FinResult<FinApplet, ApiError> doInBackground(Unit params) { return new FinResult<>(new FinApplet(), null); }
            @Override public void onSuccess(FinApplet result) { }
            @Override public void onFailure(ApiError error) { }
        }).setGetFrameworkTask(new ParallelGetter.SyncTask<FinApplet, FrameworkInfo, ApiError>() {
            @Override public FinResult<FrameworkInfo, ApiError> doInBackground(FinApplet params) {
                return new FinResult<>(frameworkError == null ? new FrameworkInfo("1.0.0", 1, "", "") : null, frameworkError);
            }
            @Override public void onSuccess(FrameworkInfo result) { }
            @Override public void onFailure(ApiError error) { }
        }).setGetAppletTask(new ParallelGetter.GetMiniAppTask() {
            @Override public FinResult<File, ApiError> onDownloadUnsubpackaged(FinApplet applet) {
                return new FinResult<>(packageError == null ? new File("a.zip") : null, packageError);
            }
            @Override public void onDownloadComplete(FinApplet applet, boolean success, String msg) { }
            @Override public void onSuccess(ParallelGetter.MiniAppStats result) { }
            @Override public void onFailure(ApiError error) { }
        }).start(new ParallelGetter.OnGetListener() {
            @Override public void onSuccess(FinApplet applet, FrameworkInfo frameworkInfo, ParallelGetter.MiniAppStats stats) { heard[0] = "success"; }
            @Override public void onFrameworkError(ApiError error) { heard[0] = "framework: " + error.getError(); }
            @Override public void onAppletInfoError(ApiError error) { heard[0] = "applet: " + error.getError(); }
        });
        for (int i = 0; i < 250 && heard[0] == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return heard[0];
    }
}
