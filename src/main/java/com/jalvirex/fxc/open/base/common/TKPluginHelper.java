/*
 * Launches the face liveness screen and several video recording screens from a caller's Activity,
 * then hands each screen's result back to the caller as a map of strings. Each static factory
 * returns a fluent builder whose setters only store values. Its start() checks the callback, moves
 * to the main thread and calls startVideoActivity(). That method registers a one-shot listener in
 * TkCallbackManager under a fresh callback id, asks for storage, camera and microphone
 * permissions, and on grant starts the target activity by class name, with every setting and the
 * id as intent extras. When a JSONObject result arrives under that id, Gson flattens it into
 * Map<String, String> for IRecordVideoCallback.
 */
package com.jalvirex.fxc.open.base.common;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.android.thinkive.framework.JalvirexInitializer;
import com.android.thinkive.framework.message.TkCallbackManager;
import com.android.jalvirex.framework.util.FlowNoGenerater;
import com.android.jalvirex.framework.util.Log;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalvirex.fxc.open.base.tools.AbsPermissionCallback;
import com.jalvirex.fxc.open.base.tools.PermissionTools;
import com.jalvirex.fxc.open.base.tools.ResourceUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class TKPluginHelper {
    private static final String TAG = "TKPluginHelper";

    /**
     * Entry point for the face liveness flow. Each call makes a new, independent builder bound to
     * the given Activity, which later serves as the Context for the permission prompt, the
     * explicit intent and startActivity.
     */
    public static TchatFaceLivenessBuilder tchatFaceLiveness(@NonNull Activity activity) {
        return new TchatFaceLivenessBuilder(activity);
    }

    /**
     * Entry point for the recording flow that adds room, login and volume settings. A new builder
     * is made per call, so settings never leak between flows.
     */
    public static TchatVideoRecordAutoBuilder tchatVideoRecordAuto(@NonNull Activity activity) {
        return new TchatVideoRecordAutoBuilder(activity);
    }

    /**
     * Entry point for the recording flow that passes its questions as Parcelable objects rather
     * than a JSON string.
     */
    public static VHVideoRecordAutoBuilder vhVideoRecordAuto(@NonNull Activity activity) {
        return new VHVideoRecordAutoBuilder(activity);
    }

    /**
     * Entry point for the recording flow that passes its questions as one JSON string and adds a
     * resultType, which defaults to "1".
     */
    public static VideoRecordAutoBuilder videoRecordAuto(@NonNull Activity activity) {
        return new VideoRecordAutoBuilder(activity);
    }

    /**
     * Entry point for the one flow that checks its own settings before launching and can report an
     * error without ever opening a screen.
     */
    public static VideoRecordSelfBuilder videoRecordSelf(@NonNull Activity activity) {
        return new VideoRecordSelfBuilder(activity);
    }

    /**
     * Receives the outcome of any of the five flows. The map is either the launched screen's JSON
     * result flattened by Gson, or, in VideoRecordSelfBuilder, an error map with error_no and
     * error_info built before anything is launched.
     */
    public interface IRecordVideoCallback {
        void onVideoResult(Map<String, String> params);
    }

    /**
     * Collects the liveness settings in plain fields until start(). No setter validates its input,
     * so a String that is never set simply travels to the screen as a null extra.
     */
    public static class TchatFaceLivenessBuilder {
        private final Activity mActivity;
        private String url;
        private String faceDetectFuncNo;
        private String faceDetectCompositeFuncNo;
        /**
         * The default of 5 is sent unchanged unless maxFailureCountPerFaceDetect(int) overrides
         * it.
         */
        private int maxFailureCountPerFaceDetect = 5;
        private String mainColor;
        private int videoWidth;
        private int videoHeight;
        /**
         * Defaults to "0" and is sent as a String extra; setActionGroup accepts any value,
         * including null.
         */
        private String actionGroup = "0";
        /**
         * Kept as the caller's JSONObject and serialized with toString() only when the intent is
         * built. Edits the caller makes to the same object after this setter, but before
         * permission is granted, therefore still reach the extra.
         */
        private JSONObject requestHeaders;
        /**
         * Set by start() and read by the listener at delivery time rather than captured. A later
         * start() on the same builder therefore redirects the results of earlier launches to the
         * newer callback.
         */
        private IRecordVideoCallback recordVideoCallback;

        public TchatFaceLivenessBuilder(@NonNull Activity activity) {
            mActivity = activity;
        }

        /**
         * Stored as given and sent under the key faceDetectCompositeFuncNo next to
         * faceDetectFuncNo.
         */
        public TchatFaceLivenessBuilder faceDetectCompositeFuncNo(String faceDetectCompositeFuncNo) {
            this.faceDetectCompositeFuncNo = faceDetectCompositeFuncNo;
            return this;
        }

        /**
         * The argument is discarded and no field changes. This builder keeps no per-compare limit
         * and sends none to the liveness screen.
         */
        @Deprecated
        public TchatFaceLivenessBuilder maxFailureCountPerFaceCompare(int maxFailureCountPerFaceCompare) {
            return this;
        }

        public TchatFaceLivenessBuilder faceDetectFuncNo(String faceDetectFuncNo) {
            this.faceDetectFuncNo = faceDetectFuncNo;
            return this;
        }

        public TchatFaceLivenessBuilder mainColor(String mainColor) {
            this.mainColor = mainColor;
            return this;
        }

        /**
         * The parameter name differs from the field, but it sets the per-detection failure limit
         * that replaces the default of 5.
         */
        public TchatFaceLivenessBuilder maxFailureCountPerFaceDetect(int faceDetectMaxFailureCount) {
            this.maxFailureCountPerFaceDetect = faceDetectMaxFailureCount;
            return this;
        }

        public TchatFaceLivenessBuilder requestHeaders(JSONObject requestHeaders) {
            this.requestHeaders = requestHeaders;
            return this;
        }

        public TchatFaceLivenessBuilder setActionGroup(String actionGroup) {
            this.actionGroup = actionGroup;
            return this;
        }

        /**
         * Precondition: the callback must be non-null, or an IllegalStateException is thrown
         * before any state changes. When called off the main thread, the launch is queued with
         * runOnUiThread and start returns at once, so the permission prompt may not have appeared
         * yet when the call returns.
         */
        public void start(IRecordVideoCallback callback) {
            if (callback == null) {
                throw new IllegalStateException("callback == null");
            }
            // Stored before the thread check so that both the queued runnable and the listener
            // registered later find it.
            this.recordVideoCallback = callback;

            // Compares the current thread with the main looper's thread. This keeps registration
            // and the permission prompt on the main thread whichever thread the caller used.
            if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        startVideoActivity();
                    }
                });
                // Without this return the launch would run twice, once from the queued runnable
                // and once inline on the wrong thread.
                return;
            }
            startVideoActivity();
        }

        public TchatFaceLivenessBuilder url(String url) {
            this.url = url;
            return this;
        }

        public TchatFaceLivenessBuilder videoHeight(int videoHeight) {
            this.videoHeight = videoHeight;
            return this;
        }

        public TchatFaceLivenessBuilder videoWidth(int videoWidth) {
            this.videoWidth = videoWidth;
            return this;
        }

        /**
         * Each call creates a new id and a new listener, so two start() calls give two launches
         * with separate registrations. Order matters here: the listener is registered before the
         * prompt so the id is live before any screen can use it, and the denial path removes it
         * again.
         */
        private void startVideoActivity() {
            // Concatenating with "" turns the generated flow number into the String key. The same
            // key is used for the registry and for the callbackId extra.
            final String callbackId = "" + FlowNoGenerater.getInstance().generaterFlowNo();
            TkCallbackManager.getInstance().register(callbackId, new TkCallbackManager.OnCallbackListener() {
                @Override
                public void onCallback(Object o, Map map) {
                    // Unregistering first makes the listener one-shot. A second report under the
                    // same id finds nothing, and the registration is already gone even if the Gson
                    // conversion below throws.
                    TkCallbackManager.getInstance().unRegister(callbackId);
                    Log.d("onCallback >> " + o);
                    // A payload that is not a JSONObject is only logged; the caller's callback is
                    // not invoked for it.
                    if (o instanceof JSONObject && recordVideoCallback != null) {
                        Gson gson = new Gson();
                        //noinspection unchecked
                        Map<String, String> result = (Map<String, String>) gson.fromJson(o.toString(), new TypeToken<Map<String, String>>() {
                        }.getType());
                        // The JSON text is parsed again by Gson into a flat String map. For
                        // example, {"error_no":0,"error_info":"ok"} becomes error_no → "0" and
                        // error_info → "ok". A nested object or array as a value cannot become a
                        // String, and Gson throws instead of returning a map.
                        recordVideoCallback.onVideoResult(result);
                    }
                }
            });
            // All three permissions are requested together. The denial message is looked up by a
            // resource key that differs between flows and is handed to the AbsPermissionCallback
            // constructor.
            PermissionTools.showPermissionDescription(mActivity, new String[]{
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.CAMERA,
                            Manifest.permission.RECORD_AUDIO
                    }
                    , new AbsPermissionCallback(mActivity, ResourceUtil.getString(mActivity, "TK_PERMISSION_DENIED_60059")) {
                        // The launch is posted to the initializer's shared Handler rather than run
                        // inline. The intent is therefore built on a later turn of that handler's
                        // looper, from the builder's fields as they are at that moment.
                        @Override
                        public void onGrant() {
                            JalvirexInitializer.getInstance().getHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    // The explicit intent names its target by a class-name string,
                                    // so this module needs no compile-time reference to that
                                    // activity. If the class is not in the app, startActivity
                                    // throws ActivityNotFoundException.
                                    Intent intent = new Intent();
                                    intent.setClassName(mActivity, "com.jalvirex.fxc.tchatliveness.activity.TChatFaceLivenessActivity");
                                    intent.putExtra("url", url);
                                    intent.putExtra("faceDetectFuncNo", faceDetectFuncNo);
                                    intent.putExtra("faceDetectCompositeFuncNo", faceDetectCompositeFuncNo);
                                    // Sent as an int extra, so the receiving screen must read it
                                    // with getIntExtra.
                                    intent.putExtra("maxFailureCountPerFaceDetect", maxFailureCountPerFaceDetect);
                                    intent.putExtra("mainColor", mainColor);
                                    intent.putExtra("actionGroup", actionGroup);
                                    // The id pairs the launched screen with the listener
                                    // registered above in TkCallbackManager.
                                    intent.putExtra("callbackId", callbackId);
                                    // When no headers were set, the extra is absent rather than
                                    // null, so a reader has to treat absence as meaning no
                                    // headers.
                                    if (requestHeaders != null) {
                                        intent.putExtra("requestHeaders", requestHeaders.toString());
                                    }
                                    mActivity.startActivity(intent);
                                }
                            });
                        }

                        // Denial removes the registration so that no listener outlives a flow that
                        // never launched. The super call runs the base denial handling with the
                        // message given to the constructor.
                        @Override
                        public void onDenied(@NonNull List<String> deniedPermissionList) {
                            super.onDenied(deniedPermissionList);
                            TkCallbackManager.getInstance().unRegister(callbackId);
                        }
                    });
        }
    }

    /**
     * Builder for a recording screen that needs room and login details, scripted words, a question
     * JSON string, failure limits and volume levels on top of the shared launch sequence. Its
     * start, register, prompt and launch steps match the liveness builder.
     */
    public static class TchatVideoRecordAutoBuilder {
        private final Activity mActivity;
        private String url;
        private String faceDetectFuncNo;
        private int faceDetectInterval;
        private String faceDetectCompositeFuncNo;
        private String videoPreviewUrl;
        private String roomName;
        private String roomId;
        /**
         * roomPwd, loginName and loginPwd are kept as plain Strings and passed unchanged as String
         * extras.
         */
        private String roomPwd;
        private String loginName;
        private String loginPwd;
        private String videoIp;
        /**
         * Stays 0 unless set, and it is sent as an int extra even then.
         */
        private int videoPort;
        private String prepareWords;
        private String questionJson;
        private String endWords;
        private String uploadTipString;
        /**
         * The defaults are 5 failures per detection and 3 per comparison. Each total limit below
         * also defaults to 3, and any override is passed as given with no range check.
         */
        private int maxFailureCountPerFaceDetect = 5;
        private int maxFailureCountPerFaceCompare = 3;
        private int totalFaceDetectFailureCount = 3;
        private int totalFaceCompareFailureCount = 3;
        private int totalNoVoiceFailureCount = 3;
        private int totalWrongAnswerFailureCount = 3;
        /**
         * Both volume levels default to 70. The setters accept any int, and both values go out as
         * int extras.
         */
        private int defaultVolume = 70;
        private int deviceMinVolume = 70;
        private String mainColor;
        private int videoWidth;
        private int videoHeight;
        private JSONObject requestHeaders;
        /**
         * Detection is on by default. Passing false to setUseDetect sends a false boolean extra
         * rather than leaving the extra out.
         */
        private boolean useDetect = true;
        /**
         * Read when a result arrives, not when start() is called, exactly as in the liveness
         * builder.
         */
        private IRecordVideoCallback recordVideoCallback;

        public TchatVideoRecordAutoBuilder(@NonNull Activity activity) {
            mActivity = activity;
        }

        public TchatVideoRecordAutoBuilder defaultVolume(int defaultVolume) {
            this.defaultVolume = defaultVolume;
            return this;
        }

        public TchatVideoRecordAutoBuilder deviceMinVolume(int deviceMinVolume) {
            this.deviceMinVolume = deviceMinVolume;
            return this;
        }

        public TchatVideoRecordAutoBuilder endWords(String endWords) {
            this.endWords = endWords;
            return this;
        }

        public TchatVideoRecordAutoBuilder faceDetectCompositeFuncNo(String faceDetectCompositeFuncNo) {
            this.faceDetectCompositeFuncNo = faceDetectCompositeFuncNo;
            return this;
        }

        public TchatVideoRecordAutoBuilder faceDetectFuncNo(String faceDetectFuncNo) {
            this.faceDetectFuncNo = faceDetectFuncNo;
            return this;
        }

        public TchatVideoRecordAutoBuilder faceDetectInterval(int faceDetectInterval) {
            this.faceDetectInterval = faceDetectInterval;
            return this;
        }

        public TchatVideoRecordAutoBuilder loginName(String loginName) {
            this.loginName = loginName;
            return this;
        }

        public TchatVideoRecordAutoBuilder loginPwd(String loginPwd) {
            this.loginPwd = loginPwd;
            return this;
        }

        public TchatVideoRecordAutoBuilder mainColor(String mainColor) {
            this.mainColor = mainColor;
            return this;
        }

        public TchatVideoRecordAutoBuilder maxFailureCountPerFaceCompare(int maxFailureCountPerFaceCompare) {
            this.maxFailureCountPerFaceCompare = maxFailureCountPerFaceCompare;
            return this;
        }

        public TchatVideoRecordAutoBuilder maxFailureCountPerFaceDetect(int faceDetectMaxFailureCount) {
            this.maxFailureCountPerFaceDetect = faceDetectMaxFailureCount;
            return this;
        }

        public TchatVideoRecordAutoBuilder prepareWords(String prepareWords) {
            this.prepareWords = prepareWords;
            return this;
        }

        public TchatVideoRecordAutoBuilder questionJson(String questionJson) {
            this.questionJson = questionJson;
            return this;
        }

        public TchatVideoRecordAutoBuilder requestHeaders(JSONObject requestHeaders) {
            this.requestHeaders = requestHeaders;
            return this;
        }

        /**
         * The room id is stored as text here and converted to an int only when the intent is
         * built.
         */
        public TchatVideoRecordAutoBuilder roomId(String roomId) {
            this.roomId = roomId;
            return this;
        }

        public TchatVideoRecordAutoBuilder roomName(String roomName) {
            this.roomName = roomName;
            return this;
        }

        public TchatVideoRecordAutoBuilder roomPwd(String roomPwd) {
            this.roomPwd = roomPwd;
            return this;
        }

        public TchatVideoRecordAutoBuilder setUseDetect(boolean useDetect) {
            this.useDetect = useDetect;
            return this;
        }

        /**
         * Applies the same checks and main-thread handoff as the liveness builder. A null callback
         * throws before any field changes.
         */
        public void start(IRecordVideoCallback callback) {
            if (callback == null) {
                throw new IllegalStateException("callback == null");
            }
            this.recordVideoCallback = callback;

            // A call off the main thread queues startVideoActivity on the UI thread and returns
            // without waiting for it.
            if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        startVideoActivity();
                    }
                });
                return;
            }
            startVideoActivity();
        }

        public TchatVideoRecordAutoBuilder totalFaceCompareFailureCount(int totalFaceCompareFailureCount) {
            this.totalFaceCompareFailureCount = totalFaceCompareFailureCount;
            return this;
        }

        public TchatVideoRecordAutoBuilder totalFaceDetectFailureCount(int totalFaceDetectFailureCount) {
            this.totalFaceDetectFailureCount = totalFaceDetectFailureCount;
            return this;
        }

        public TchatVideoRecordAutoBuilder totalNoVoiceFailureCount(int totalNoVoiceFailureCount) {
            this.totalNoVoiceFailureCount = totalNoVoiceFailureCount;
            return this;
        }

        public TchatVideoRecordAutoBuilder totalWrongAnswerFailureCount(int totalWrongAnswerFailureCount) {
            this.totalWrongAnswerFailureCount = totalWrongAnswerFailureCount;
            return this;
        }

        public TchatVideoRecordAutoBuilder uploadTipString(String uploadTipString) {
            this.uploadTipString = uploadTipString;
            return this;
        }

        public TchatVideoRecordAutoBuilder url(String url) {
            this.url = url;
            return this;
        }

        public TchatVideoRecordAutoBuilder videoHeight(int videoHeight) {
            this.videoHeight = videoHeight;
            return this;
        }

        public TchatVideoRecordAutoBuilder videoIp(String videoIp) {
            this.videoIp = videoIp;
            return this;
        }

        public TchatVideoRecordAutoBuilder videoPort(int videoPort) {
            this.videoPort = videoPort;
            return this;
        }

        public TchatVideoRecordAutoBuilder videoPreviewUrl(String videoPreviewUrl) {
            this.videoPreviewUrl = videoPreviewUrl;
            return this;
        }

        public TchatVideoRecordAutoBuilder videoWidth(int videoWidth) {
            this.videoWidth = videoWidth;
            return this;
        }

        /**
         * Follows the same order as the liveness flow: a fresh id, a one-shot listener, the
         * permission prompt, then a posted launch or an unregister on denial. Only the resource
         * key, the target class and the extras differ.
         */
        private void startVideoActivity() {
            final String callbackId = "" + FlowNoGenerater.getInstance().generaterFlowNo();
            TkCallbackManager.getInstance().register(callbackId, new TkCallbackManager.OnCallbackListener() {
                @Override
                public void onCallback(Object o, Map map) {
                    // Removing the entry first guarantees at most one delivery per launch.
                    TkCallbackManager.getInstance().unRegister(callbackId);
                    Log.d("onCallback >> " + o);
                    // Results other than a JSONObject are logged and then ignored.
                    if (o instanceof JSONObject && recordVideoCallback != null) {
                        Gson gson = new Gson();
                        //noinspection unchecked
                        Map<String, String> result = (Map<String, String>) gson.fromJson(o.toString(), new TypeToken<Map<String, String>>() {
                        }.getType());
                        recordVideoCallback.onVideoResult(result);
                    }
                }
            });
            // The prompt covers storage, camera and microphone at once. Any denial takes the
            // onDenied path below.
            PermissionTools.showPermissionDescription(mActivity, new String[]{
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.CAMERA,
                            Manifest.permission.RECORD_AUDIO
                    }
                    , new AbsPermissionCallback(mActivity, ResourceUtil.getString(mActivity, "TK_PERMISSION_DENIED_60057")) {
                        @Override
                        public void onGrant() {
                            // The intent is built inside the posted runnable, so builder fields
                            // read here reflect any changes made after start().
                            JalvirexInitializer.getInstance().getHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    Intent intent = new Intent();
                                    intent.setClassName(mActivity, "com.jalvirex.fxc.tchatrecord.video.witness.TChatVideoRecordActivity");
                                    intent.putExtra("url", url);
                                    intent.putExtra("videoPreviewUrl", videoPreviewUrl);
                                    // roomName is sent as a String. The room id below becomes an
                                    // int: "1024" gives 1024, while null, "", "12a" or "-5" give
                                    // -1 because a minus sign is not a digit. An all-digit id must
                                    // fit in an int, because parseInt throws on larger values such
                                    // as "3000000000".
                                    intent.putExtra("roomName", roomName);
                                    // The recording screen reads the room id as an int.
                                    intent.putExtra("roomId", !TextUtils.isEmpty(roomId) && TextUtils.isDigitsOnly(roomId)
                                            ? Integer.parseInt(roomId) : -1);
                                    intent.putExtra("roomPwd", roomPwd);
                                    intent.putExtra("loginName", loginName);
                                    intent.putExtra("loginPwd", loginPwd);
                                    intent.putExtra("videoIp", videoIp);
                                    // The port is sent as an int, 0 when never set.
                                    intent.putExtra("videoPort", videoPort);
                                    intent.putExtra("prepareWords", prepareWords);
                                    intent.putExtra("questionJson", questionJson);
                                    intent.putExtra("endWords", endWords);
                                    // The detection switch is sent as a boolean extra, true unless
                                    // setUseDetect(false) was called.
                                    intent.putExtra("useDetect", useDetect);
                                    intent.putExtra("faceDetectFuncNo", faceDetectFuncNo);
                                    intent.putExtra("faceDetectCompositeFuncNo", faceDetectCompositeFuncNo);
                                    // The interval is sent as an int, 0 when never set.
                                    intent.putExtra("faceDetectInterval", faceDetectInterval);
                                    intent.putExtra("uploadTipString", uploadTipString);
                                    intent.putExtra("maxFailureCountPerFaceDetect", maxFailureCountPerFaceDetect);
                                    intent.putExtra("maxFailureCountPerFaceCompare", maxFailureCountPerFaceCompare);
                                    intent.putExtra("totalFaceDetectFailureCount", totalFaceDetectFailureCount);
                                    intent.putExtra("totalFaceCompareFailureCount", totalFaceCompareFailureCount);
                                    intent.putExtra("totalNoVoiceFailureCount", totalNoVoiceFailureCount);
                                    intent.putExtra("totalWrongAnswerFailureCount", totalWrongAnswerFailureCount);
                                    // Both volume levels go out as ints, 70 each by default.
                                    intent.putExtra("defaultVolume", defaultVolume);
                                    intent.putExtra("deviceMinVolume", deviceMinVolume);
                                    intent.putExtra("mainColor", mainColor);
                                    // The id travels with the intent so the recording screen's
                                    // result can reach the listener registered above.
                                    intent.putExtra("callbackId", callbackId);
                                    // Headers are added only when set, as the JSON text of the
                                    // stored object.
                                    if (requestHeaders != null) {
                                        intent.putExtra("requestHeaders", requestHeaders.toString());
                                    }
                                    mActivity.startActivity(intent);
                                }
                            });
                        }

                        @Override
                        public void onDenied(@NonNull List<String> deniedPermissionList) {
                            super.onDenied(deniedPermissionList);
                            // Dropping the registration on denial leaves no stale listener behind
                            // for a screen that was never opened.
                            TkCallbackManager.getInstance().unRegister(callbackId);
                        }
                    });
        }
    }

    /**
     * Launches the same activity class as VideoRecordAutoBuilder but describes the script as a
     * Parcelable list of Question objects. It also sends a tip and a video for each failure case:
     * detection, comparison, more than one face, and no answer.
     */
    public static class VHVideoRecordAutoBuilder {
        private final Activity mActivity;
        private String faceDetectFailTip;
        private String faceDetectFailVideo;
        private String faceCompareFailTip;
        private String faceCompareFailVideo;
        private String faceMoreThanOneTip;
        private String faceMoreThanOneVideo;
        private String noAnswerTip;
        private String noAnswerVideo;
        private String aliYunToken;
        private String aliYunKey;
        private String aliYunUrl;
        private String url;
        private String prepareWords;
        private String endWords;
        private String endVideo;
        private String faceDetectFuncNo;
        private int faceDetectInterval;
        private String faceDetectCompositeFuncNo;
        private String uploadTipString;
        private int maxFailureCountPerFaceDetect = 5;
        private int maxFailureCountPerFaceCompare = 3;
        private int totalFaceDetectFailureCount = 3;
        private int totalFaceCompareFailureCount = 3;
        private int totalNoVoiceFailureCount = 3;
        private int totalWrongAnswerFailureCount = 3;
        private String mainColor;
        private int videoWidth;
        private int videoHeight;
        private JSONObject requestHeaders;
        private IRecordVideoCallback recordVideoCallback;
        /**
         * Declared as ArrayList because putParcelableArrayListExtra only accepts an ArrayList of
         * Parcelable. If this is never set, a null list extra is sent.
         */
        private ArrayList<Question> questions;

        public VHVideoRecordAutoBuilder(@NonNull Activity activity) {
            mActivity = activity;
        }

        public VHVideoRecordAutoBuilder aliYunKey(String aliYunKey) {
            this.aliYunKey = aliYunKey;
            return this;
        }

        public VHVideoRecordAutoBuilder aliYunToken(String aliYunToken) {
            this.aliYunToken = aliYunToken;
            return this;
        }

        public VHVideoRecordAutoBuilder aliYunUrl(String aliYunUrl) {
            this.aliYunUrl = aliYunUrl;
            return this;
        }

        public VHVideoRecordAutoBuilder endVideo(String endVideo) {
            this.endVideo = endVideo;
            return this;
        }

        public VHVideoRecordAutoBuilder endWords(String endWords) {
            this.endWords = endWords;
            return this;
        }

        public VHVideoRecordAutoBuilder faceCompareFailTip(String faceCompareFailTip) {
            this.faceCompareFailTip = faceCompareFailTip;
            return this;
        }

        public VHVideoRecordAutoBuilder faceCompareFailVideo(String faceCompareFailVideo) {
            this.faceCompareFailVideo = faceCompareFailVideo;
            return this;
        }

        public VHVideoRecordAutoBuilder faceDetectCompositeFuncNo(String faceDetectCompositeFuncNo) {
            this.faceDetectCompositeFuncNo = faceDetectCompositeFuncNo;
            return this;
        }

        public VHVideoRecordAutoBuilder faceDetectFailTip(String faceDetectFailTip) {
            this.faceDetectFailTip = faceDetectFailTip;
            return this;
        }

        public VHVideoRecordAutoBuilder faceDetectFailVideo(String faceDetectFailVideo) {
            this.faceDetectFailVideo = faceDetectFailVideo;
            return this;
        }

        public VHVideoRecordAutoBuilder faceDetectFuncNo(String faceDetectFuncNo) {
            this.faceDetectFuncNo = faceDetectFuncNo;
            return this;
        }

        public VHVideoRecordAutoBuilder faceDetectInterval(int faceDetectInterval) {
            this.faceDetectInterval = faceDetectInterval;
            return this;
        }

        public VHVideoRecordAutoBuilder faceMoreThanOneTip(String faceMoreThanOneTip) {
            this.faceMoreThanOneTip = faceMoreThanOneTip;
            return this;
        }

        public VHVideoRecordAutoBuilder faceMoreThanOneVideo(String faceMoreThanOneVideo) {
            this.faceMoreThanOneVideo = faceMoreThanOneVideo;
            return this;
        }

        public VHVideoRecordAutoBuilder mainColor(String mainColor) {
            this.mainColor = mainColor;
            return this;
        }

        public VHVideoRecordAutoBuilder maxFailureCountPerFaceCompare(int maxFailureCountPerFaceCompare) {
            this.maxFailureCountPerFaceCompare = maxFailureCountPerFaceCompare;
            return this;
        }

        public VHVideoRecordAutoBuilder maxFailureCountPerFaceDetect(int faceDetectMaxFailureCount) {
            this.maxFailureCountPerFaceDetect = faceDetectMaxFailureCount;
            return this;
        }

        public VHVideoRecordAutoBuilder noAnswerTip(String noAnswerTip) {
            this.noAnswerTip = noAnswerTip;
            return this;
        }

        public VHVideoRecordAutoBuilder noAnswerVideo(String noAnswerVideo) {
            this.noAnswerVideo = noAnswerVideo;
            return this;
        }

        public VHVideoRecordAutoBuilder prepareWords(String prepareWords) {
            this.prepareWords = prepareWords;
            return this;
        }

        /**
         * Keeps the caller's list reference, so items added or changed before the launch runnable
         * executes are the ones parcelled.
         */
        public VHVideoRecordAutoBuilder questions(ArrayList<Question> questions) {
            this.questions = questions;
            return this;
        }

        public VHVideoRecordAutoBuilder requestHeaders(JSONObject requestHeaders) {
            this.requestHeaders = requestHeaders;
            return this;
        }

        /**
         * Same precondition and main-thread handoff as the other builders.
         */
        public void start(IRecordVideoCallback callback) {
            if (callback == null) {
                throw new IllegalStateException("callback == null");
            }
            this.recordVideoCallback = callback;

            // Off the main thread, the launch is queued and this call returns immediately.
            if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        startVideoActivity();
                    }
                });
                return;
            }
            startVideoActivity();
        }

        public VHVideoRecordAutoBuilder totalFaceCompareFailureCount(int totalFaceCompareFailureCount) {
            this.totalFaceCompareFailureCount = totalFaceCompareFailureCount;
            return this;
        }

        public VHVideoRecordAutoBuilder totalFaceDetectFailureCount(int totalFaceDetectFailureCount) {
            this.totalFaceDetectFailureCount = totalFaceDetectFailureCount;
            return this;
        }

        public VHVideoRecordAutoBuilder totalNoVoiceFailureCount(int totalNoVoiceFailureCount) {
            this.totalNoVoiceFailureCount = totalNoVoiceFailureCount;
            return this;
        }

        public VHVideoRecordAutoBuilder totalWrongAnswerFailureCount(int totalWrongAnswerFailureCount) {
            this.totalWrongAnswerFailureCount = totalWrongAnswerFailureCount;
            return this;
        }

        public VHVideoRecordAutoBuilder uploadTipString(String uploadTipString) {
            this.uploadTipString = uploadTipString;
            return this;
        }

        public VHVideoRecordAutoBuilder url(String url) {
            this.url = url;
            return this;
        }

        public VHVideoRecordAutoBuilder videoHeight(int videoHeight) {
            this.videoHeight = videoHeight;
            return this;
        }

        public VHVideoRecordAutoBuilder videoWidth(int videoWidth) {
            this.videoWidth = videoWidth;
            return this;
        }

        /**
         * Same register, prompt and launch sequence as the other builders, with the question list
         * added to the extras.
         */
        private void startVideoActivity() {
            final String callbackId = "" + FlowNoGenerater.getInstance().generaterFlowNo();
            TkCallbackManager.getInstance().register(callbackId, new TkCallbackManager.OnCallbackListener() {
                @Override
                public void onCallback(Object o, Map map) {
                    // One-shot: the listener removes itself before doing any other work.
                    TkCallbackManager.getInstance().unRegister(callbackId);
                    Log.d("onCallback >> " + o);
                    // Only a JSONObject payload reaches the caller, after Gson flattens it to
                    // strings.
                    if (o instanceof JSONObject && recordVideoCallback != null) {
                        Gson gson = new Gson();
                        //noinspection unchecked
                        Map<String, String> result = (Map<String, String>) gson.fromJson(o.toString(), new TypeToken<Map<String, String>>() {
                        }.getType());
                        recordVideoCallback.onVideoResult(result);
                    }
                }
            });
            // Uses the same denial resource key as VideoRecordAutoBuilder, which launches the same
            // activity class.
            PermissionTools.showPermissionDescription(mActivity, new String[]{
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.CAMERA,
                            Manifest.permission.RECORD_AUDIO
                    }
                    , new AbsPermissionCallback(mActivity, ResourceUtil.getString(mActivity, "TK_PERMISSION_DENIED_60026")) {
                        @Override
                        public void onGrant() {
                            // The launch is deferred to the initializer's Handler, as in the other
                            // flows.
                            JalvirexInitializer.getInstance().getHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    Intent intent = new Intent();
                                    // This class name is the same one VideoRecordAutoBuilder uses.
                                    // The two builders differ in how they send questions, and this
                                    // one also sends the failure tips and videos.
                                    intent.setClassName(mActivity, "com.jalvirex.onewayvideo.SmartVideoActivity");

                                    // Each Question is written through writeToParcel when the
                                    // intent is sent and rebuilt through CREATOR in the receiving
                                    // screen.
                                    intent.putParcelableArrayListExtra("questions", questions);
                                    intent.putExtra("faceDetectFailTip", faceDetectFailTip);
                                    intent.putExtra("faceDetectFailVideo", faceDetectFailVideo);
                                    intent.putExtra("faceCompareFailTip", faceCompareFailTip);
                                    intent.putExtra("faceCompareFailVideo", faceCompareFailVideo);
                                    intent.putExtra("faceMoreThanOneTip", faceMoreThanOneTip);
                                    intent.putExtra("faceMoreThanOneVideo", faceMoreThanOneVideo);
                                    intent.putExtra("noAnswerTip", noAnswerTip);
                                    intent.putExtra("noAnswerVideo", noAnswerVideo);
                                    intent.putExtra("uploadTipString", uploadTipString);
                                    intent.putExtra("aliYunToken", aliYunToken);
                                    intent.putExtra("aliYunKey", aliYunKey);
                                    intent.putExtra("aliYunUrl", aliYunUrl);
                                    intent.putExtra("url", url);
                                    intent.putExtra("prepareWords", prepareWords);
                                    intent.putExtra("endWords", endWords);
                                    intent.putExtra("endVideo", endVideo);
                                    intent.putExtra("faceDetectFuncNo", faceDetectFuncNo);
                                    intent.putExtra("faceDetectCompositeFuncNo", faceDetectCompositeFuncNo);
                                    intent.putExtra("faceDetectInterval", faceDetectInterval);
                                    intent.putExtra("uploadTipString", uploadTipString);
                                    intent.putExtra("maxFailureCountPerFaceDetect", maxFailureCountPerFaceDetect);
                                    intent.putExtra("maxFailureCountPerFaceCompare", maxFailureCountPerFaceCompare);
                                    intent.putExtra("totalFaceDetectFailureCount", totalFaceDetectFailureCount);
                                    intent.putExtra("totalFaceCompareFailureCount", totalFaceCompareFailureCount);
                                    intent.putExtra("totalNoVoiceFailureCount", totalNoVoiceFailureCount);
                                    intent.putExtra("totalWrongAnswerFailureCount", totalWrongAnswerFailureCount);
                                    intent.putExtra("mainColor", mainColor);
                                    // The callback id links the screen's eventual result to the
                                    // listener registered above.
                                    intent.putExtra("callbackId", callbackId);
                                    // Omitted when no headers were given, as in the other
                                    // builders.
                                    if (requestHeaders != null) {
                                        intent.putExtra("requestHeaders", requestHeaders.toString());
                                    }
                                    mActivity.startActivity(intent);
                                }
                            });
                        }

                        @Override
                        public void onDenied(@NonNull List<String> deniedPermissionList) {
                            super.onDenied(deniedPermissionList);
                            // Cleanup on denial mirrors the self-removal done on delivery, so each
                            // registration is removed exactly once on either path.
                            TkCallbackManager.getInstance().unRegister(callbackId);
                        }
                    });
        }

        /**
         * Carries one scripted question across processes. Parcel data is read by position, so
         * writeToParcel, the Parcel constructor and readFromParcel must all use the same order:
         * four Strings, the int wait_time fifth, then seven more Strings. A field added to one of
         * the three must be added at the same position in the other two.
         */
        public static class Question implements Parcelable {
            //问题的说话内容
            public String tip_content;
            //问题的视频路径
            public String tip_video;
            //问题的错误提示
            public String failans;
            //确认问题已经提问的答案
            public String standardans;
            //答题的等待时间
            public int wait_time;
            //答题语音播报
            public String prompt;
            //正确回答以后要播放的视频
            public String standardans_video;
            //正确回答以后要说的话
            public String standardans_tip;
            //回答错误的视频
            public String failans_video;
            //回答错误要说的话-语音
            public String failans_tip;
            //回答超时后要播放的视频
            public String timeout_video;
            //回答问题超时的提醒语
            public String timeout_tip;

            /**
             * Android looks up this public static CREATOR field by name when it unparcels a
             * Question, for example from the questions list extra. newArray supplies typed arrays
             * of the requested size.
             */
            public static final Creator<Question> CREATOR = new Creator<Question>() {
                @Override
                public Question createFromParcel(Parcel in) {
                    return new Question(in);
                }

                @Override
                public Question[] newArray(int size) {
                    return new Question[size];
                }
            };

            /**
             * Returns 0 because a Question holds only Strings and an int, with no file
             * descriptors.
             */
            @Override
            public int describeContents() {
                return 0;
            }

            /**
             * Refills an existing instance in exactly the same field order as the Parcel
             * constructor. A mismatch would shift every later value into the wrong field.
             */
            public void readFromParcel(Parcel in) {
                tip_content = in.readString();
                tip_video = in.readString();
                failans = in.readString();
                standardans = in.readString();
                wait_time = in.readInt();
                prompt = in.readString();
                standardans_video = in.readString();
                standardans_tip = in.readString();
                failans_video = in.readString();
                failans_tip = in.readString();
                timeout_video = in.readString();
                timeout_tip = in.readString();
            }

            /**
             * Used when questions are built in code. Every String starts as null and wait_time as
             * 0 until assigned.
             */
            public Question() {
            }

            /**
             * Used by CREATOR. Its read order mirrors writeToParcel one to one, and readString
             * returns null for any field that was written as null.
             */
            protected Question(Parcel in) {
                tip_content = in.readString();
                tip_video = in.readString();
                failans = in.readString();
                standardans = in.readString();
                wait_time = in.readInt();
                prompt = in.readString();
                standardans_video = in.readString();
                standardans_tip = in.readString();
                failans_video = in.readString();
                failans_tip = in.readString();
                timeout_video = in.readString();
                timeout_tip = in.readString();
            }

            /**
             * The flags argument is not used, since nothing here depends on whether the object is
             * a return value.
             */
            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeString(tip_content);
                dest.writeString(tip_video);
                dest.writeString(failans);
                dest.writeString(standardans);
                dest.writeInt(wait_time);
                dest.writeString(prompt);
                dest.writeString(standardans_video);
                dest.writeString(standardans_tip);
                dest.writeString(failans_video);
                dest.writeString(failans_tip);
                dest.writeString(timeout_video);
                dest.writeString(timeout_tip);
            }
        }
    }

    /**
     * Launches the same activity class as the Parcelable-question builder but sends the questions
     * as one JSON string, questionJson. It also adds a resultType extra that defaults to "1".
     */
    public static class VideoRecordAutoBuilder {
        private final Activity mActivity;
        private String aliYunToken;
        private String aliYunKey;
        private String aliYunUrl;
        private String questionJson;
        private String uploadTipString;
        private String url;
        private String prepareWords;
        private String endWords;
        private String faceDetectFuncNo;
        private int faceDetectInterval;
        private String faceDetectCompositeFuncNo;
        /**
         * Sent as a String extra, "1" unless resultType(String) changes it; null is also passed
         * through.
         */
        private String resultType = "1";
        /**
         * Same failure-limit defaults as the other recording builders: 5 per detection and 3 for
         * each of the other limits.
         */
        private int maxFailureCountPerFaceDetect = 5;
        private int maxFailureCountPerFaceCompare = 3;
        private int totalFaceDetectFailureCount = 3;
        private int totalFaceCompareFailureCount = 3;
        private int totalNoVoiceFailureCount = 3;
        private int totalWrongAnswerFailureCount = 3;
        private String mainColor;
        private int videoWidth;
        private int videoHeight;
        /**
         * Serialized only at launch, so later edits to the same JSONObject are reflected in the
         * extra.
         */
        private JSONObject requestHeaders;
        private IRecordVideoCallback recordVideoCallback;

        public VideoRecordAutoBuilder(@NonNull Activity activity) {
            mActivity = activity;
        }

        public VideoRecordAutoBuilder aliYunKey(String aliYunKey) {
            this.aliYunKey = aliYunKey;
            return this;
        }

        public VideoRecordAutoBuilder aliYunToken(String aliYunToken) {
            this.aliYunToken = aliYunToken;
            return this;
        }

        public VideoRecordAutoBuilder aliYunUrl(String aliYunUrl) {
            this.aliYunUrl = aliYunUrl;
            return this;
        }

        public VideoRecordAutoBuilder endWords(String endWords) {
            this.endWords = endWords;
            return this;
        }

        public VideoRecordAutoBuilder faceDetectCompositeFuncNo(String faceDetectCompositeFuncNo) {
            this.faceDetectCompositeFuncNo = faceDetectCompositeFuncNo;
            return this;
        }

        public VideoRecordAutoBuilder faceDetectFuncNo(String faceDetectFuncNo) {
            this.faceDetectFuncNo = faceDetectFuncNo;
            return this;
        }

        public VideoRecordAutoBuilder faceDetectInterval(int faceDetectInterval) {
            this.faceDetectInterval = faceDetectInterval;
            return this;
        }

        public VideoRecordAutoBuilder mainColor(String mainColor) {
            this.mainColor = mainColor;
            return this;
        }

        public VideoRecordAutoBuilder maxFailureCountPerFaceCompare(int maxFailureCountPerFaceCompare) {
            this.maxFailureCountPerFaceCompare = maxFailureCountPerFaceCompare;
            return this;
        }

        public VideoRecordAutoBuilder maxFailureCountPerFaceDetect(int faceDetectMaxFailureCount) {
            this.maxFailureCountPerFaceDetect = faceDetectMaxFailureCount;
            return this;
        }

        public VideoRecordAutoBuilder prepareWords(String prepareWords) {
            this.prepareWords = prepareWords;
            return this;
        }

        /**
         * The JSON text is stored as given and not parsed here; any shape it has reaches the
         * screen unchanged.
         */
        public VideoRecordAutoBuilder questionJson(String questionJson) {
            this.questionJson = questionJson;
            return this;
        }

        public VideoRecordAutoBuilder requestHeaders(JSONObject requestHeaders) {
            this.requestHeaders = requestHeaders;
            return this;
        }

        public VideoRecordAutoBuilder resultType(String resultType) {
            this.resultType = resultType;
            return this;
        }

        /**
         * Null callback throws; otherwise the launch runs on the main thread, either inline or
         * queued.
         */
        public void start(IRecordVideoCallback callback) {
            if (callback == null) {
                throw new IllegalStateException("callback == null");
            }
            this.recordVideoCallback = callback;

            // The thread comparison decides between running now and queueing on the UI thread.
            if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        startVideoActivity();
                    }
                });
                return;
            }
            startVideoActivity();
        }

        public VideoRecordAutoBuilder totalFaceCompareFailureCount(int totalFaceCompareFailureCount) {
            this.totalFaceCompareFailureCount = totalFaceCompareFailureCount;
            return this;
        }

        public VideoRecordAutoBuilder totalFaceDetectFailureCount(int totalFaceDetectFailureCount) {
            this.totalFaceDetectFailureCount = totalFaceDetectFailureCount;
            return this;
        }

        public VideoRecordAutoBuilder totalNoVoiceFailureCount(int totalNoVoiceFailureCount) {
            this.totalNoVoiceFailureCount = totalNoVoiceFailureCount;
            return this;
        }

        public VideoRecordAutoBuilder totalWrongAnswerFailureCount(int totalWrongAnswerFailureCount) {
            this.totalWrongAnswerFailureCount = totalWrongAnswerFailureCount;
            return this;
        }

        public VideoRecordAutoBuilder uploadTipString(String uploadTipString) {
            this.uploadTipString = uploadTipString;
            return this;
        }

        public VideoRecordAutoBuilder url(String url) {
            this.url = url;
            return this;
        }

        public VideoRecordAutoBuilder videoHeight(int videoHeight) {
            this.videoHeight = videoHeight;
            return this;
        }

        public VideoRecordAutoBuilder videoWidth(int videoWidth) {
            this.videoWidth = videoWidth;
            return this;
        }

        /**
         * Same launch sequence as the other builders, sharing its denial resource key and target
         * class with VHVideoRecordAutoBuilder.
         */
        private void startVideoActivity() {
            final String callbackId = "" + FlowNoGenerater.getInstance().generaterFlowNo();
            TkCallbackManager.getInstance().register(callbackId, new TkCallbackManager.OnCallbackListener() {
                @Override
                public void onCallback(Object o, Map map) {
                    // The self-removal keeps delivery to at most once per launch.
                    TkCallbackManager.getInstance().unRegister(callbackId);
                    Log.d("onCallback >> " + o);
                    // A non-JSONObject payload stops at the log line.
                    if (o instanceof JSONObject && recordVideoCallback != null) {
                        Gson gson = new Gson();
                        //noinspection unchecked
                        Map<String, String> result = (Map<String, String>) gson.fromJson(o.toString(), new TypeToken<Map<String, String>>() {
                        }.getType());
                        recordVideoCallback.onVideoResult(result);
                    }
                }
            });
            PermissionTools.showPermissionDescription(mActivity, new String[]{
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.CAMERA,
                            Manifest.permission.RECORD_AUDIO
                    }
                    , new AbsPermissionCallback(mActivity, ResourceUtil.getString(mActivity, "TK_PERMISSION_DENIED_60026")) {
                        @Override
                        public void onGrant() {
                            // The extras are read inside the posted runnable, so they reflect the
                            // builder's fields when it runs.
                            JalvirexInitializer.getInstance().getHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    Intent intent = new Intent();
                                    intent.setClassName(mActivity, "com.jalvirex.onewayvideo.SmartVideoActivity");
                                    intent.putExtra("questionJson", questionJson);
                                    intent.putExtra("uploadTipString", uploadTipString);
                                    intent.putExtra("url", url);
                                    intent.putExtra("prepareWords", prepareWords);
                                    intent.putExtra("endWords", endWords);
                                    // resultType is sent alongside the script settings, as "1" by
                                    // default.
                                    intent.putExtra("resultType", resultType);
                                    intent.putExtra("aliYunToken", aliYunToken);
                                    intent.putExtra("aliYunKey", aliYunKey);
                                    intent.putExtra("aliYunUrl", aliYunUrl);
                                    intent.putExtra("faceDetectFuncNo", faceDetectFuncNo);
                                    intent.putExtra("faceDetectCompositeFuncNo", faceDetectCompositeFuncNo);
                                    intent.putExtra("faceDetectInterval", faceDetectInterval);
                                    intent.putExtra("uploadTipString", uploadTipString);
                                    intent.putExtra("maxFailureCountPerFaceDetect", maxFailureCountPerFaceDetect);
                                    intent.putExtra("maxFailureCountPerFaceCompare", maxFailureCountPerFaceCompare);
                                    intent.putExtra("totalFaceDetectFailureCount", totalFaceDetectFailureCount);
                                    intent.putExtra("totalFaceCompareFailureCount", totalFaceCompareFailureCount);
                                    intent.putExtra("totalNoVoiceFailureCount", totalNoVoiceFailureCount);
                                    intent.putExtra("totalWrongAnswerFailureCount", totalWrongAnswerFailureCount);
                                    intent.putExtra("mainColor", mainColor);
                                    // The id is how the screen's result finds its way back to the
                                    // listener above.
                                    intent.putExtra("callbackId", callbackId);
                                    if (requestHeaders != null) {
                                        intent.putExtra("requestHeaders", requestHeaders.toString());
                                    }
                                    mActivity.startActivity(intent);
                                }
                            });
                        }

                        @Override
                        public void onDenied(@NonNull List<String> deniedPermissionList) {
                            super.onDenied(deniedPermissionList);
                            // Denial clears the registration that was made before the prompt.
                            TkCallbackManager.getInstance().unRegister(callbackId);
                        }
                    });
        }
    }

    /**
     * Builder for a self-recording screen where the user reads a given text. It is the one builder
     * whose start() validates settings, and it reports failures through the callback instead of
     * throwing.
     */
    public static class VideoRecordSelfBuilder {
        private final Activity mActivity;
        /**
         * The defaults are 20 for the longest and 10 for the shortest time. The error text in
         * start() treats the shortest time as seconds.
         */
        private int longestTime = 20;
        private int shortestTime = 10;
        private String readString;
        private String tipHeadString;
        private int videoWidth;
        private int videoHeight;
        private JSONObject requestHeaders;
        /**
         * Null unless set, and then sent as a null String extra.
         */
        private String resultType;
        private IRecordVideoCallback recordVideoCallback;

        public VideoRecordSelfBuilder(@NonNull Activity activity) {
            mActivity = activity;
        }

        public VideoRecordSelfBuilder longestTime(int longestTime) {
            this.longestTime = longestTime;
            return this;
        }

        public VideoRecordSelfBuilder readString(String readString) {
            this.readString = readString;
            return this;
        }

        public VideoRecordSelfBuilder requestHeaders(JSONObject requestHeaders) {
            this.requestHeaders = requestHeaders;
            return this;
        }

        public VideoRecordSelfBuilder resultType(String resultType) {
            this.resultType = resultType;
            return this;
        }

        public VideoRecordSelfBuilder shortestTime(int shortestTime) {
            this.shortestTime = shortestTime;
            return this;
        }

        /**
         * The checks run in order, and only the first failure is reported: shortestTime 3 with an
         * empty readString yields only -600301. These error maps are delivered synchronously on
         * the caller's own thread, before any thread handoff, while a successful result arrives
         * later through the registered listener.
         */
        public void start(IRecordVideoCallback callback) {
            if (callback == null) {
                throw new IllegalStateException("callback == null");
            }
            this.recordVideoCallback = callback;

            // The boundary is inclusive at 5: shortestTime 5 passes and 4 fails. longestTime is
            // not compared here.
            if (shortestTime < 5) {
                Map<String, String> map = new HashMap<>();
                map.put("error_no", "-600301");
                // The message says the minimum recording length cannot be under 5 seconds.
                map.put("error_info", "最小录制时长不能小于5秒");
                recordVideoCallback.onVideoResult(map);
                return;
            }
            // TextUtils.isEmpty treats both null and "" as empty, so either one triggers -600303.
            if (TextUtils.isEmpty(readString)) {
                Map<String, String> map = new HashMap<>();
                map.put("error_no", "-600303");
                // The message says the text to be read aloud cannot be empty.
                map.put("error_info", "朗读语不能为空");
                recordVideoCallback.onVideoResult(map);
                return;
            }

            // The main-thread handoff happens only after both checks pass, so an invalid request
            // never reaches the UI thread.
            if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        startVideoActivity();
                    }
                });
                return;
            }
            startVideoActivity();
        }

        public VideoRecordSelfBuilder tipHeadString(String tipHeadString) {
            this.tipHeadString = tipHeadString;
            return this;
        }

        public VideoRecordSelfBuilder videoHeight(int videoHeight) {
            this.videoHeight = videoHeight;
            return this;
        }

        public VideoRecordSelfBuilder videoWidth(int videoWidth) {
            this.videoWidth = videoWidth;
            return this;
        }

        /**
         * Same register, prompt and launch sequence as the other builders. Its extras are the time
         * limits, the read text, the frame size and resultType.
         */
        private void startVideoActivity() {
            final String callbackId = "" + FlowNoGenerater.getInstance().generaterFlowNo();
            TkCallbackManager.getInstance().register(callbackId, new TkCallbackManager.OnCallbackListener() {
                @Override
                public void onCallback(Object o, Map map) {
                    // Removed on first delivery, like every other listener in this class.
                    TkCallbackManager.getInstance().unRegister(callbackId);
                    Log.d("onCallback >> " + o);
                    // Only JSONObject payloads are converted and passed to the caller.
                    if (o instanceof JSONObject && recordVideoCallback != null) {
                        Gson gson = new Gson();
                        //noinspection unchecked
                        Map<String, String> result = (Map<String, String>) gson.fromJson(o.toString(), new TypeToken<Map<String, String>>() {
                        }.getType());
                        recordVideoCallback.onVideoResult(result);
                    }
                }
            });
            // Uses its own denial resource key while asking for the same three permissions.
            PermissionTools.showPermissionDescription(mActivity, new String[]{
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.CAMERA,
                            Manifest.permission.RECORD_AUDIO
                    }
                    , new AbsPermissionCallback(mActivity, ResourceUtil.getString(mActivity, "TK_PERMISSION_DENIED_60030")) {
                        @Override
                        public void onGrant() {
                            // The launch is deferred to the shared Handler, and fields are read
                            // when the runnable runs.
                            JalvirexInitializer.getInstance().getHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    Intent intent = new Intent();
                                    intent.setClassName(mActivity, "com.jalvirex.account.v4.mobile.account.activitys.RecordVideoActivity");
                                    // Both time limits are sent as int extras, 20 and 10 by
                                    // default.
                                    intent.putExtra("longestTime", longestTime);
                                    intent.putExtra("shortestTime", shortestTime);
                                    intent.putExtra("readString", readString);
                                    // Width and height go as int extras and are 0 if never set.
                                    intent.putExtra("videoWidth", videoWidth);
                                    intent.putExtra("videoHeight", videoHeight);
                                    intent.putExtra("tipHeadString", tipHeadString);
                                    intent.putExtra("callbackId", callbackId);
                                    // resultType is null here unless set, unlike
                                    // VideoRecordAutoBuilder's default of "1".
                                    intent.putExtra("resultType", resultType);
                                    // Headers are added only when present, as JSON text.
                                    if (requestHeaders != null) {
                                        intent.putExtra("requestHeaders", requestHeaders.toString());
                                    }
                                    mActivity.startActivity(intent);
                                }
                            });
                        }

                        @Override
                        public void onDenied(@NonNull List<String> deniedPermissionList) {
                            super.onDenied(deniedPermissionList);
                            // Clearing the registration on denial means no listener remains for a
                            // screen that never opened.
                            TkCallbackManager.getInstance().unRegister(callbackId);
                        }
                    });
        }
    }
}
