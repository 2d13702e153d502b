package com.xiaomi.jr.app.flutter;

import static org.junit.Assert.assertEquals;

import android.R;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.xiaomi.jr.app.features.MiFiAppData;
import com.xiaomi.jr.hybrid.HybridActionDispatcher;
import com.xiaomi.jr.hybrid.HybridRegistry;
import com.xiaomi.jr.hybrid.HybridResponse;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

import static org.robolectric.Shadows.shadowOf;

/**
 * The home screen's Flutter fragment: invoke_feature sent by Dart on mifi_method_channel reaches
 * the app's hybrid feature; an unknown feature is answered with its code.
 */
@RunWith(RobolectricTestRunner.class)
public class FlutterChannelTest {

    private JSONObject invokeFeature(String feature, String action, String data) throws Exception {
        HybridRegistry.register("Data", MiFiAppData.class);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        MiFiFlutterFragment fragment = MiFiFlutterFragment.createInstance(activity, "/");
        activity.getSupportFragmentManager().beginTransaction().add(R.id.content, fragment).commitNow();

        Object[] reply = new Object[1];
        fragment.getFlutterEngine().getDartExecutor().deliverFromDart("mifi_method_channel",
                new MethodCall("invoke_feature", new ArrayList<>(Arrays.asList(feature, action, data))),
                r -> reply[0] = r);
        shadowOf(Looper.getMainLooper()).idle();
        return new JSONObject((String) ((MethodChannel.Reply) reply[0]).result);
    }

    @Test
    public void invokeFeatureReachesTheAppFeature() throws Exception {
        JSONObject response = invokeFeature("Data", "getApkDistInfo", "\"channel\"");

        assertEquals(response.toString(), HybridResponse.CODE_SUCCESS, response.getInt("code"));
    }

    @Test
    public void unknownFeatureIsAnsweredNoFeature() throws Exception {
        JSONObject response = invokeFeature("NoSuchFeature", "run", null);

        assertEquals(HybridActionDispatcher.CODE_NO_FEATURE, response.getInt("code"));
    }
}
