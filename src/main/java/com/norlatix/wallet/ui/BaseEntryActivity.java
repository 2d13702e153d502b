/*
 * Runs the common entry start-up: doCreate builds a BaseEntryHandler through the overridable
 * initEntryDelegate, and the handler later calls back onEntryReady or onEntryFailed. Ready creates
 * a new Session and calls the subclass's startEntry; failure calls its failEntry. Start, enter
 * success and enter failure each track a "start_up" event built from the launching intent, and any
 * tracking exception is caught and logged. The session is saved and restored with instance state
 * and attached as a "session" extra to own-package intents started from this activity or its
 * fragments, while onResume and onPause forward to the doResume and doPause hooks.
 */
package com.norlatix.wallet.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.norlatix.common.base.pub.BaseActivity;
import com.norlatix.common.data.DeviceInfo;
import com.norlatix.common.data.Session;
import com.norlatix.common.data.SessionUtils;
import com.norlatix.common.data.track.EventBuilder;
import com.norlatix.common.data.track.EventTracker;
import com.norlatix.common.util.AppUtils;
import com.miui.supportlite.app.sidebar.SideBarAspect;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;

public abstract class BaseEntryActivity extends BaseActivity implements BaseEntryCallback {
    /**
     * Keys and values that mark which stage a tracked start_up event belongs to.
     */
    private static final String KEY_STATUS = "status";
    private static final String KEY_FAILED_REASON = "failed_reason";

    private static final String STATUS_START = "start";
    private static final String STATUS_ENTER_SUCCESS = "enter_success";
    private static final String STATUS_ENTER_FAILED = "enter_failed";
    /**
     * Null until onEntryReady creates it or saved state restores it; while null, no session extra
     * is attached to started intents.
     */
    private Session session;

    /**
     * Null when a subclass replaces initEntryDelegate without calling super, so each use checks it
     * first.
     */
    private BaseEntryHandler entryDelegate;

    /**
     * 事件统计
     *
     * @param intent 激活应用的intent
     */
    protected EventBuilder createStatisticEvent(Intent intent) {
        EventBuilder event;
        String miref = intent.getStringExtra("miref");
        String from = intent.getStringExtra("from");
        Uri dataUri = intent.getData();
        // A missing data URI becomes Uri.EMPTY so the checks below need no null test.
        if (dataUri == null) {
            dataUri = Uri.EMPTY;
        }
        // The from extra wins; the URI query is read only when the extra is empty and the URI is
        // not opaque, since opaque URIs do not support query lookup.
        if (TextUtils.isEmpty(from) && !dataUri.isOpaque()) {
            from = dataUri.getQueryParameter("from");
        }
        event = EventBuilder.create().name("start_up")
                .put("pageName", getClass().getSimpleName())
                .put("from", from)
                .put("miref", miref)
                .put("url", dataUri.toString());
        return event;
    }

    @Override
    public void doActivityResult(int requestCode, int resultCode, Intent data) {
        super.doActivityResult(requestCode, resultCode, data);

        if (entryDelegate != null) {
            entryDelegate.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void doCreate(Bundle savedInstanceState) {
        super.doCreate(savedInstanceState);
        // The delegate starts before the start event is tracked; if it calls onEntryReady at once,
        // as AppEntryActivity does when CTA is forced, the enter_success event is tracked before
        // start.
        initEntryDelegate(savedInstanceState);
        try {
            com.norlatix.common.data.track.EventBuilder event = createStatisticEvent(getIntent());
            event.put(KEY_STATUS, STATUS_START);
            EventTracker.track(event);
            Log.d("statistic", "base entry statistic: start");
        } catch (Exception e) {
            Log.d("statistic", "base entry statistic failed: start", e);
        }
    }

    @Override
    protected void doPreCreate(Bundle savedInstanceState) {
        super.doPreCreate(savedInstanceState);

        if (savedInstanceState != null) {
            // Only on recreation; a fresh launch leaves session null until onEntryReady.
            session = SessionUtils.restore(this,
                    savedInstanceState.getParcelable("session"), null);
        }
    }

    @Override
    protected void doSaveInstanceState(Bundle outState) {
        super.doSaveInstanceState(outState);
        if (session != null) {
            // The delegate saves its own state alongside the session.
            outState.putParcelable("session", SessionUtils.toSaveData(session));
        }
        if (entryDelegate != null) {
            entryDelegate.saveState(outState);
        }
    }

    @Override
    public final void onEntryFailed(int code, String reason) {
        // failEntry runs first, then the failed event records the reason followed by the code, so
        // reason "timeout" with code 3 gives "timeout[3]".
        failEntry(code, reason);
        try {
            EventBuilder event = createStatisticEvent(getIntent());
            event.put(KEY_STATUS, STATUS_ENTER_FAILED);
            event.put(KEY_FAILED_REASON, reason + "[" + code + "]");
            EventTracker.track(event);
            Log.d("statistic", "base entry statistic entry failed");
        } catch (Exception e) {
            Log.d("statistic", "base entry statistic failed: entry failed", e);
        }
    }

    @Override
    public Session getSession() {
        return session;
    }

    protected void initEntryDelegate(Bundle savedInstanceState) {
        // Passes this activity as the first two arguments, together with the two overridable
        // flags, which are both true by default.
        entryDelegate = new BaseEntryHandler(this, this, isStateSaveEnabled(), isLoggingEnabled());
        entryDelegate.start(savedInstanceState);
    }

    /**
     * Static description of startActivityForResult, built once when the class loads and reused for
     * each call.
     */
    private static JoinPoint.StaticPart joinPoint;

    static {
        initJoinPoint();
    }

    private static void initJoinPoint() {
        Factory factory = new Factory("BaseEntryActivity.java", BaseEntryActivity.class);
        joinPoint = factory.makeSJP("method-execution",
                factory.makeMethodSig("11", "startActivityForResult",
                        "com.norlatix.wallet.ui.BaseEntryActivity",
                        "android.content.Intent:int:android.os.Bundle",
                        "intent:requestCode:options", "", "void"), 148);
    }

    @Override
    public final void startActivityForResult(Intent intent, int requestCode, @Nullable Bundle options) {
        // The join point carries this call's arguments, with requestCode boxed, so SideBarAspect
        // receives them after the start.
        JoinPoint jp = Factory.makeJP(joinPoint, this, this, new Object[]{intent, Conversions.intObject(requestCode), options});
        try {
            // The session is attached only to intents for this app's own package and only when a
            // session exists; the caller's intent object itself gains the extra.
            if (AppUtils.isOwnPackageIntent(this, intent) && session != null) {
                intent.putExtra("session", SessionUtils.toSaveData(session));
            }
            super.startActivityForResult(intent, requestCode, options);
        } finally {
            // Runs in finally, so the aspect's after-hook fires even when starting the activity
            // throws.
            SideBarAspect.aspectOf().afterStartActivityForResult(jp);
        }
    }

    @Override
    public final void startActivityFromFragment(Fragment fragment, Intent intent, int requestCode, @Nullable Bundle options) {
        // Fragment starts get the same session extra but do not pass through the SideBarAspect
        // hook.
        if (AppUtils.isOwnPackageIntent(this, intent) && session != null) {
            intent.putExtra("session", SessionUtils.toSaveData(session));
        }
        super.startActivityFromFragment(fragment, intent, requestCode, options);
    }

    @Override
    public final void onEntryReady() {
        // A new session replaces any restored one each time the entry becomes ready, before
        // startEntry runs.
        session = SessionUtils.create(this);
        Log.d("Version", "versionCode:" + DeviceInfo.getAppInfo().getVersionCode() + ", versionName:" + DeviceInfo.getAppInfo().getVersionName());
        startEntry();
        try {
            EventBuilder event = createStatisticEvent(getIntent());
            event.put(KEY_STATUS, STATUS_ENTER_SUCCESS);
            EventTracker.track(event);
            Log.d("statistic", "base entry statistic enter success");
        } catch (Exception e) {
            Log.d("statistic", "base entry statistic failed: enter success", e);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        doResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        doPause();
    }

    /**
     * Empty hooks for subclasses; AppEntryActivity uses them to track whether it is resumed.
     */
    protected void doResume() {
    }

    protected void doPause() {
    }

    protected abstract void failEntry(int code, String reason);

    protected abstract void startEntry();

    protected boolean isStateSaveEnabled() {
        return true;
    }

    protected boolean isLoggingEnabled() {
        return true;
    }
}
