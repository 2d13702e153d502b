package com.norlatix.facelive.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Looper;

import com.norlatix.common.account.AccountHolder;
import com.norlatix.common.entry.EntryManager;
import com.norlatix.core.internal.ApplicationWrapper;
import com.norlatix.core.internal.Framework;
import com.norlatix.facelive.R;
import com.norlatix.facelive.task.FaceLiveNavigator;

import com.xiaomi.jr.account.AccountManagerApi;
import com.xiaomi.jr.account.PassportAccounts;
import com.xiaomi.jr.scaffold.account.AccountProvider;
import com.xiaomi.passport.accountmanager.XiaomiAccountManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Proxy;

import paymentserver.PaymentServer;

/** Face liveness (norlatix.faceLive): the screen checks its parameters and the liveness licence before any capture. */
@RunWith(RobolectricTestRunner.class)
public class FaceLiveActivityTest {

    /**
     * Every test starts signed out. The proxy answers false to each boolean question and null to
     * all else, so the screen sees no user unless a test installs accounts itself.
     */
    @Before
    public void noAccount() {
        // Boolean.FALSE and not null for boolean methods, since a proxy that returns null where a
        // primitive is declared throws NullPointerException on unboxing.
        AccountHolder.setAccount((AccountManagerApi) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{AccountManagerApi.class},
                (proxy, method, a) -> method.getReturnType() == boolean.class ? Boolean.FALSE : null));
    }

    /**
     * setup() drives the screen through create, start and resume, so whatever it does on start has
     * already run when this returns.
     */
    private static FaceLiveActivity open(Bundle extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FaceLiveActivity.class).putExtras(extras);
        return Robolectric.buildActivity(FaceLiveActivity.class, intent).setup().get();
    }

    /**
     * The screen reports every outcome as RESULT_OK with the code in the errCode extra. -1 means
     * no errCode was set.
     */
    private static int errCode(Activity activity) {
        ShadowActivity shadow = shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        return shadow.getResultIntent().getIntExtra("errCode", -1);
    }

    @Test
    public void theEntryOpensTheScreenWhichEndsWith207WithoutItsParameters() {
        Framework.init(new ApplicationWrapper(RuntimeEnvironment.getApplication()));
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        Bundle args = new Bundle();
        args.putString("face_flag", "face_js");
        args.putString("partnerId", "p");
        assertTrue(EntryManager.getInstance().enterEntry("norlatix.faceLive", caller, args, 5));
        ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        assertNotNull(started);
        assertEquals(FaceLiveActivity.class.getName(), started.intent.getComponent().getClassName());

        // The intent the entry started carries only face_flag and partnerId, without sign, logId,
        // timeStamp, realName and cardNo, so the screen finishes at once with 207.
        FaceLiveActivity screen = Robolectric.buildActivity(FaceLiveActivity.class, started.intent).setup().get();
        assertTrue(screen.isFinishing());
        assertEquals(207, errCode(screen));
    }

    @Test
    public void theEidFlowStopsAtTheRefusedLicence() throws InterruptedException {
        Bundle extras = new Bundle();
        extras.putString("face_flag", "face_eid");
        FaceLiveActivity screen = open(extras);
        // Polls at most 3000 × 10 ms = 30 s, idling the main looper each round, so work on other
        // threads can post its answer back.
        for (int i = 0; i < 3000 && !screen.isFinishing(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(screen.isFinishing());
        // In this flow the refused licence shows up as the net_auth_fail toast.
        assertEquals(screen.getString(R.string.net_auth_fail), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void thePagesFlowGetsItsProcessAndRouteFromTheServerThenStopsAtTheRefusedLicence() throws Exception {
        // a signed-in user's page asks for it
        XiaomiAccountManager.setup(RuntimeEnvironment.getApplication(), false).addAccountEntered("alice", "pass-token");
        PassportAccounts accounts = new PassportAccounts(RuntimeEnvironment.getApplication());
        AccountProvider.setAccount(accounts);
        AccountHolder.setAccount(accounts);
        // Gives the package a signature so code reading the app's signatures finds one.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo(
                RuntimeEnvironment.getApplication().getPackageName()).signatures = new Signature[]{new Signature("0a0b")};
        PaymentServer server = new PaymentServer();
        // start() returns the host the requests are sent to. The property is cleared in finally so
        // later tests do not reach a stopped server.
        System.setProperty("norlatix.api.host", server.start());
        try {
            // as FaceV2.faceVerify starts the screen
            Bundle extras = new Bundle();
            for (String[] param : new String[][]{{"face_flag", "face_js"}, {"partnerId", "p"}, {"sign", "s"}, {"logId", "l"},
                    {"timeStamp", "1"}, {"realName", "Name"}, {"cardNo", "110"}}) {
                extras.putString(param[0], param[1]);
            }
            FaceLiveActivity screen = open(extras);
            for (int i = 0; i < 3000 && !screen.isFinishing(); i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
            // Both server calls must have been made before the result is checked. The recorded
            // paths are the failure message.
            assertTrue(server.getPaths().toString(), server.getPaths().containsAll(
                    java.util.Arrays.asList("face/getPermissionSDK", "face/getRouteSDK")));
            // With process and route answered, the refused licence ends the flow with 208.
            assertEquals(208, errCode(screen));
        } finally {
            System.clearProperty("norlatix.api.host");
            server.stop();
            // Signs alice out again, so later tests do not inherit her account.
            XiaomiAccountManager.setup(RuntimeEnvironment.getApplication(), false).removeXiaomiAccount(null, null);
        }
    }

    @Test
    public void serverAnswersEndTheFlowWithTheirCodes() {
        Bundle extras = new Bundle();
        extras.putString("face_flag", "face_native");
        FaceLiveActivity screen = open(extras);
        // a route answer other than data source "1" ends with 206
        screen.onDataSourceResult(200, "2");
        assertEquals(206, errCode(screen));

        // A fresh screen, because the first one has already finished.
        screen = open(extras);
        // A failed step's code is handed back as errCode unchanged.
        screen.onStepResult(100002, "service error");
        assertEquals(100002, errCode(screen));
    }

    @Test
    public void theV2CaptureStepHandsTheCheckResultBack() {
        Bundle extras = new Bundle();
        extras.putString("face_flag", "face_pending");
        extras.putString("LiveA", "1,2");
        extras.putString("LiveV", "1");
        FaceLiveActivity screen = open(extras);
        // The capture step gets the same extras, LiveA and LiveV included, as the screen.
        FaceLiveFragment_FaceV2 capture = new FaceLiveFragment_FaceV2();
        capture.setArguments(extras);
        FaceLiveNavigator.navigateToFragment(screen, capture);
        // The navigator's fragment transaction runs on the main looper. Idling commits it before
        // isResumed is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(capture.isResumed());

        // A verify answer of 200 comes back as errCode, and its detail as resultDetail.
        capture.onVerifyResult(200, "1", "same person");
        assertEquals(200, errCode(screen));
        assertEquals("same person", shadowOf(screen).getResultIntent().getStringExtra("resultDetail"));
    }
}
