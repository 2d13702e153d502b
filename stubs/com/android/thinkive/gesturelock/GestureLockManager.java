/* Stand-in for the securities framework's gesture-lock library (com.android.thinkive.gesturelock, not
 * served by Maven Central): keeps one pattern a account (a SHA-256 of its dot sequence, in preferences)
 * and opens GestureLockActivity, a 3x3 dot grid where the pattern is set, verified, changed or cancelled.
 * Line styles, positions and the user image are looks of the real screen and are not drawn. */
package com.android.thinkive.gesturelock;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class GestureLockManager {
    public interface GestureListener {
        void setPatternLockSucceed();

        void setPatternLockFailed();

        void onVerifySucceed();

        void onVerifyFailed();

        void onCancelGestureLock(boolean isVerified);

        void onModifyGestureLock(boolean isCreate);

        void onClickForgetPassword();

        void onClickUseOtherAccount();
    }

    static final int MODE_SET = 0, MODE_VERIFY = 1, MODE_MODIFY = 2, MODE_CANCEL = 3, MODE_RESET = 4;
    private static final int MIN_DOTS = 4;
    private static GestureLockManager sInstance;

    private final Context context;
    private final SharedPreferences prefs;
    private GestureListener listener;
    private String account = "";
    private String userImage;
    private int maxVerifyCount = 5;
    private int failures;
    int mode;
    boolean canBack = true;

    private GestureLockManager(Context context) {
        this.context = context.getApplicationContext();
        prefs = this.context.getSharedPreferences("tk_gesture_lock", Context.MODE_PRIVATE);
    }

    public static synchronized GestureLockManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new GestureLockManager(context);
        }
        return sInstance;
    }

    public void setGestureListener(GestureListener listener) {
        this.listener = listener;
    }

    public void setAccountName(String account) {
        this.account = account == null ? "" : account;
    }

    public void setUserImage(String userImage) {
        this.userImage = userImage;
    }

    public void setMaxVerifyCount(int count) {
        maxVerifyCount = count;
    }

    /** "1" when the current account has a pattern, else "0". */
    public String getPatternLockState() {
        return prefs.contains(key()) ? "1" : "0";
    }

    public void startEditPattenLock() {
        start(MODE_SET, listener, true);
    }

    public void startVerifyPatternLock(boolean fromBackground, String isCanBack, String lineStyle, boolean showOtherAccount) {
        start(MODE_VERIFY, listener, "1".equals(isCanBack));
    }

    public void setGestureLock(GestureListener listener, String isCanBack, String lineFlag, String lineStyle) {
        start(MODE_SET, listener, true);
    }

    public void modifyGestureLock(GestureListener listener, String isCanBack, String lineFlag, String lineStyle) {
        start(MODE_MODIFY, listener, true);
    }

    public void cancelGestureLock(GestureListener listener, String isCanBack, String lineFlag, String lineStyle) {
        start(MODE_CANCEL, listener, true);
    }

    private void start(int mode, GestureListener listener, boolean canBack) {
        this.listener = listener;
        this.mode = mode;
        this.canBack = canBack;
        failures = 0;
        context.startActivity(new Intent(context, GestureLockActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /** The screen hands each finished pattern (its dots, "1".."9" in order) here; true closes it. */
    boolean onPattern(String dots) {
        if (mode == MODE_SET || mode == MODE_RESET) {
            if (dots.length() < MIN_DOTS) {
                listener.setPatternLockFailed();
                return false;
            }
            prefs.edit().putString(key(), hash(dots)).apply();
            if (mode == MODE_RESET) {
                listener.onModifyGestureLock(true);
            } else {
                listener.setPatternLockSucceed();
            }
            return true;
        }
        if (!hash(dots).equals(prefs.getString(key(), null))) {
            if (++failures < maxVerifyCount) {
                return false;
            }
            listener.onVerifyFailed();
            return true;
        }
        failures = 0;
        if (mode == MODE_MODIFY) {
            mode = MODE_RESET;
            return false;
        }
        if (mode == MODE_CANCEL) {
            prefs.edit().remove(key()).apply();
            listener.onCancelGestureLock(true);
        } else {
            listener.onVerifySucceed();
        }
        return true;
    }

    /** The screen was left without finishing. */
    void onLeave() {
        if (mode == MODE_CANCEL) {
            listener.onCancelGestureLock(false);
        } else if (mode == MODE_MODIFY || mode == MODE_RESET) {
            listener.onModifyGestureLock(false);
        }
    }

    GestureListener listener() {
        return listener;
    }

    private String key() {
        return "pattern_" + account;
    }

    private static String hash(String dots) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(dots.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
