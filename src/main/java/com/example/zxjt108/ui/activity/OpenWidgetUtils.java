/*
 * Dispatches a JSON command string by its action field. "video" opens VideosActivity with the
 * whole JSON as an extra. "videoQueue" records a start time and joins or leaves the queue through
 * a caller-supplied AnychatQueueEntry. "JTBaseControlVersion" asks SDKConfig for the version.
 * Parse errors and unknown actions are only logged, so the caller gets no failure signal.
 */
package com.example.zxjt108.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.example.zxjt108.engine.SDKConfig;
import com.example.zxjt108.ui.activity.queue.AnychatQueueEntry;
import com.example.zxjt108.util.SensorsdataManager;

import org.json.JSONException;
import org.json.JSONObject;

public class OpenWidgetUtils {

    private static final String TAG = OpenWidgetUtils.class.getCanonicalName();

    public static void openSDK(Context applicationContext, String showJson, AnychatQueueEntry queueEntry) {
        try {
            JSONObject jsonObject = new JSONObject(showJson);
            // getString throws if action is absent, which lands in the catch below; a non-string
            // value is turned into text.
            String action = jsonObject.getString("action");
            switch (action) {
                case "video":
                    startVideo(applicationContext, showJson);
                    break;
                case "videoQueue":
                    //排队
                    SensorsdataManager.sSdStartTime = System.currentTimeMillis();
                    startVideoQueue(applicationContext, showJson, queueEntry);
                    break;
                case "JTBaseControlVersion":
                    //获取版本号
                    SDKConfig.getSDKVersion();
                    break;
                default:
                    Log.w(TAG, "undefined action: " + action);
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 双向视频
     */
    private static void startVideo(Context applicationContext, String showJson) {
        Intent intent = new Intent(applicationContext, VideosActivity.class);
        intent.putExtra("videoInfos",showJson);
        // Starting an activity from a non-Activity context such as the application context needs
        // FLAG_ACTIVITY_NEW_TASK, otherwise startActivity throws.
        if (!(applicationContext instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        applicationContext.startActivity(intent);
    }

    /**
     * 视频排队
     */
    private static void startVideoQueue(Context applicationContext, String json,AnychatQueueEntry queueEntry) {
        if (queueEntry != null) {
            try {
                JSONObject showJson = new JSONObject(json);
                JSONObject jsonObject = showJson.getJSONObject("param");
                // A missing "param" object throws JSONException, which only prints a stack trace.
                boolean isAddQueue = jsonObject.optBoolean("intoQueue");
                // optBoolean gives false for an absent or unrecognized value, so anything but a
                // true intoQueue leaves the queue.
                if (isAddQueue) {
                    queueEntry.startAnychat(applicationContext, json);
                } else {
                    queueEntry.quitQueue();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            try {
                // Thrown only so a stack trace is printed; the caller is not told.
                throw new Exception("AnychatQueueEntry can not be null,please new AnychatQueueEntry()");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
