/*
 * Runs a short or a long device vibration for two event names. Each path first checks the VIBRATE
 * permission and, if it is missing, reports unauthorized without vibrating. The vibrator service
 * is looked up once, lazily, through the activity given to the constructor, and may be null; a
 * null vibrator skips the vibration but still reports success. On Android O and later a one-shot
 * effect is used, and on earlier versions a plain duration.
 */
package com.syvonix.lib.applet.api.device;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;

import com.syvonix.lib.applet.api.BaseApi;
import com.syvonix.lib.applet.api.CallbackHandlerKt;
import com.syvonix.lib.applet.client.FinAppTrace;
import com.syvonix.lib.applet.interfaces.ICallback;
import com.syvonix.lib.applet.modules.permission.PermissionKt;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import org.json.JSONObject;

public final class VibrateModule extends BaseApi {
    @NotNull
    private final Activity activity;

    public VibrateModule(@NotNull Activity mActivity) {
        super(mActivity);
        this.activity = mActivity;
    }


    @NotNull
    public final Activity getActivity() {
        return activity;
    }

    @NotNull
    @Override
    public String[] apis() {
        return new String[]{
                "vibrateShort",
                "vibrateLong"
        };
    }

    @Override
    public void invoke(@NotNull String event, @NotNull JSONObject param, @NotNull ICallback callback) {
        // Events other than the two listed match no case and fire no callback.
        switch (event) {
            case "vibrateShort": {
                vibrateShort(param, callback);
                break;
            }
            case "vibrateLong": {
                vibrateLong(param, callback);
                break;
            }
        }
    }


    /**
     * The first call runs VibratorLookup, and later calls reuse its cached result, including a
     * cached null.
     */
    private Vibrator getVibrator() {

        return vibratorLazy.getValue();
    }

    @SuppressLint("MissingPermission")
    private void vibrateLong(JSONObject param, final ICallback callback) {
        // The early return stops onSuccess from also firing after the unauthorized report, which
        // names the event and the missing permission.
        if (!PermissionKt.isPermissionGranted(getContext(), Manifest.permission.VIBRATE)) {
            CallbackHandlerKt.unauthorized(callback, "vibrateLong", new String[]{Manifest.permission.VIBRATE});
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Vibrator vibrator = getVibrator();
            if (vibrator != null) {
                // The long vibration is a fixed 400 ms at the device's default strength; param is
                // never read.
                vibrator.vibrate(VibrationEffect.createOneShot(400, VibrationEffect.DEFAULT_AMPLITUDE));
            }
        } else {
            Vibrator vibrator = getVibrator();
            if (vibrator != null) {
                vibrator.vibrate(400);
            }
        }
        // Success is reported even when no vibrator was found and nothing vibrated.
        callback.onSuccess(null);
    }

    @SuppressLint("MissingPermission")
    private void vibrateShort(JSONObject param, final ICallback callback) {
        if (!PermissionKt.isPermissionGranted(getContext(), Manifest.permission.VIBRATE)) {
            CallbackHandlerKt.unauthorized(callback, "vibrateShort", new String[]{Manifest.permission.VIBRATE});
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // optString gives "" for a missing key, which matches no case below and keeps the
            // default strength.
            String type = param.optString("type");
            FinAppTrace.d("InnerApi", "vibrateShort " + type);
            int amplitude = -1; // default amplitude

            // The three strengths split the 1 to 255 amplitude range accepted by createOneShot:
            // heavy 255 is the maximum, medium 170 is two thirds of it, and light 85 is one third.
            switch (type) {
                case "heavy":
                    amplitude = 255;
                    break;
                case "medium":
                    amplitude = 170;
                    break;
                case "light":
                    amplitude = 85;
                    break;
                default:
                    break;
            }

            Vibrator vibrator = getVibrator();
            if (vibrator != null) {
                vibrator.vibrate(VibrationEffect.createOneShot(150, amplitude));
            }
        } else {
            // Before O there is no amplitude control, so the type is ignored and only the 150 ms
            // duration applies.
            Vibrator vibrator = getVibrator();
            if (vibrator != null) {
                vibrator.vibrate(150);
            }
        }
        callback.onSuccess(null);
    }

    public static final class Companion {
        private Companion() {
        }
    }

    /**
     * Only the lookup object is created during construction; it calls getActivity on the first
     * getValue, after the constructor has set activity.
     */
    private final Lazy<Vibrator> vibratorLazy = LazyKt.lazy(new VibratorLookup());

    /**
     * A non-static inner class, so it can reach the enclosing module's getActivity.
     */
    final class VibratorLookup implements Function0<Vibrator> {
        VibratorLookup() {
        }

        @Override
        @Nullable
        public final Vibrator invoke() {
            try {
                Object systemService = getActivity().getSystemService(Context.VIBRATOR_SERVICE);
                // A null or non-Vibrator service becomes null, so the cast below cannot throw.
                if (!(systemService instanceof Vibrator)) {
                    systemService = null;
                }
                return (Vibrator) systemService;
            } catch (Throwable t) {
                // A failed lookup is printed and yields null, which lazy then caches like any
                // other value.
                t.printStackTrace();
            }
            return null;
        }
    }
}
