package com.xiaomi.jr.verification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.xiaomi.jr.facepp.LivenessDetectionActivity;
import com.xiaomi.jr.facepp.LivenessDetector;
import com.xiaomi.jr.verification.params.VerifyParams;
import com.xiaomi.jr.verification.token.VerifyRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VerificationConfigTest {

    /** A server that routes every verification to the given data source. */
    private static VerificationProvider<VerifyRequest> routingTo(final int dataSource) {
        return new VerificationProvider<VerifyRequest>() {
            @Override
            public boolean isEnabled() {
                return true;
            }

            @Override
            public RouteResult detectLiveness(boolean isLiveDetection) {
                RouteResult route = new RouteResult();
                route.dataSource = dataSource;
                route.params.put("total_action_count", 3);
                route.params.put("pass_action_count", 2);
                return route;
            }

            @Override
            public VerifyRequest startVerification(boolean isLiveDetection, Object callerInfo, Object... args) {
                return new VerifyRequest();
            }

            @Override
            public VerifyParams fetchBizToken(String callerInfo, boolean isLiveDetection) {
                return new VerifyParams();
            }

            @Override
            public Object callOperation(int opcode, Object... args) {
                return null;
            }
        };
    }

    @Test
    public void faceLivenessRouteStopsAtTheLivenessLicence() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        VerificationConfig.register(1, LivenessDetector.getInstance());
        VerificationConfig.enable(1);
        VerificationConfig.setEnabled(true);

        // a route to a type with no enabled verifier doesn't start
        VerificationConfig.setProvider(routingTo(9));
        assertFalse(VerificationConfig.startVerification(activity, "scene", null, false, "sign", null));

        final List<String> errors = new ArrayList<>();
        VerificationConfig.setProvider(routingTo(1));
        assertTrue(VerificationConfig.startVerification(activity, "scene", null, false, "sign",
                (context, result, errorMsg) -> {
                    assertNull(result);
                    errors.add(errorMsg);
                }));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1", VerificationConfig.getDataSourceList());

        Intent liveness = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(LivenessDetectionActivity.class.getName(), liveness.getComponent().getClassName());
        assertEquals(3, liveness.getIntExtra("total_action_count", 0));
        LivenessDetectionActivity page = Robolectric.buildActivity(LivenessDetectionActivity.class, liveness).setup().get();

        // the liveness engine has no licence: the page gives up and the caller hears why
        assertTrue(page.isFinishing());
        assertEquals("[PREPARE_FAIL]", errors.toString());
    }

    @Test
    public void faceVerificationHandsTheConfigVerifierTheProvidersBizToken() throws InterruptedException {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        VerificationConfig.register(1, new ConfigVerifier("key"));
        VerificationConfig.setEnabled(true);
        final List<String> committed = new ArrayList<>();
        final List<String> answers = new ArrayList<>();
        VerificationConfig.setProvider(new VerificationProvider<VerifyRequest>() {
            @Override
            public boolean isEnabled() {
                return true;
            }

            @Override
            public RouteResult detectLiveness(boolean isLiveDetection) {
                RouteResult route = new RouteResult();
                route.dataSource = 1;
                route.params.put("biz_token", "route token");
                return route;
            }

            @Override
            public VerifyRequest startVerification(boolean isLiveDetection, Object callerInfo, Object... args) {
                committed.add(callerInfo + ":" + args[0]);
                return new VerifyRequest();
            }

            @Override
            public VerifyParams fetchBizToken(String callerInfo, boolean isLiveDetection) {
                VerifyParams params = new VerifyParams();
                params.bizToken = "token for " + callerInfo;
                return params;
            }

            @Override
            public Object callOperation(int opcode, Object... args) {
                return null;
            }
        });
        VerificationCallback callback = (context, result, errorMsg) -> answers.add(String.valueOf(errorMsg));

        // a routed verification first, then the app's own face verification with its biz token
        assertTrue(VerificationConfig.startVerification(activity, "scene", "routed", false, "sign", callback));
        for (int i = 0; i < 500 && answers.size() < 1; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(VerificationConfig.startFaceVerification(activity, "app", "extra", true, "business", callback));
        for (int i = 0; i < 500 && answers.size() < 2; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals("[null, null]", answers.toString());
        assertEquals("[routed:route token, extra:token for extra]", committed.toString());
    }
}
