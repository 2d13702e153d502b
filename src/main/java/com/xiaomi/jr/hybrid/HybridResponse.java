/*
 * Builds the code, content and error envelope sent back to the page, serialized to JSON by the
 * Gson from HybridUtils. The setters adjust the code so it stays consistent: non-null content
 * marks success, and an error on a success becomes CODE_ERROR. The nested classes prebuild common
 * failures: a failed action (200), denied permissions (203, with a JSON list of short group names)
 * and a bad parameter (206).
 */
package com.xiaomi.jr.hybrid;

import android.Manifest;
import android.content.Context;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.xiaomi.jr.permission.PermissionUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HybridResponse<T> {
    public static final int CODE_SUCCESS = 0;
    public static final int CODE_PROCESSING = 100;
    public static final int CODE_ERROR = 200;
    public static final int CODE_201 = 201;
    public static final int CODE_202 = 202;
    public static final int CODE_203 = 203;
    public static final int CODE_204 = 204;
    public static final int CODE_205 = 205;
    public static final int CODE_206 = 206;

    /**
     * Success with neither content nor error.
     */
    public static final HybridResponse EMPTY = new HybridResponse(CODE_SUCCESS, null);
    /** The answer comes later, through sendResponse. */
    public static final HybridResponse NO_RESPONSE = new HybridResponse(CODE_PROCESSING, null);

    @SerializedName("code")
    private int code;

    @SerializedName("content")
    private Object content;

    @SerializedName("error")
    private String error;

    public void setCode(int code) {
        this.code = code;
    }

    /**
     * Success with content; error stays null.
     */
    public HybridResponse(Object content) {
        this(CODE_SUCCESS, content, null);
    }

    public Object getContent() {
        return content;
    }

    public String getError() {
        return error;
    }

    @Override
    public String toString() {
        // Gson writes the three annotated fields and, without serializeNulls, omits null ones, so
        // EMPTY becomes {"code":0}; HTML escaping is off, so characters such as < stay literal.
        return HybridUtils.getGson().toJson(this);
    }

    /**
     * Error form: content stays null.
     */
    public HybridResponse(int code, String error) {
        this(code, null, error);
    }

    public int getCode() {
        return code;
    }

    public HybridResponse(int code, Object content, String error) {
        this.code = code;
        this.content = content;
        this.error = error;
    }

    public void setContent(Object content) {
        // Null content leaves the code as is, so clearing content never turns an error into
        // success.
        if (content != null) {
            this.code = CODE_SUCCESS;//如果对象非null，则code改为成功
        }
        this.content = content;
    }

    public void setError(String error) {
        // Only a success code is changed: 0 becomes 200, while 203 stays 203.
        if (this.code == CODE_SUCCESS) {
            this.code = CODE_ERROR;
        }
        this.error = error;
    }

    /**
     * Skips the adjustment setError makes, so a success code can be paired with an error text.
     */
    public void setCodeAndError(int code, String error) {
        this.code = code;
        this.error = error;
    }

    /**
     * 出错时回复的错误
     */
    public static class ExceptionResponse extends HybridResponse {
        /**
         * A null message gives text ending in ": null".
         */
        public ExceptionResponse(HybridRequest request, Exception e) {
            this(request, e.getMessage());
        }

        public ExceptionResponse(HybridRequest request, String error) {
            // For example, action scan with error timeout gives "exception in perform scan:
            // timeout".
            super(HybridResponse.CODE_ERROR, "exception in perform " + request.getAction() + ": " + error);
        }
    }


    /**
     * 如果权限被拒绝，回复的错误
     */
    public static class PermissionDeniedResponse extends HybridResponse {
        /**
         * Maps the short names reported to the page to platform permission groups; the accounts
         * entry holds the GET_ACCOUNTS permission name, so it matches only when the group lookup
         * returns that exact string.
         */
        public static final Map<String, String> PERMISSION_GROUPS = new HashMap<>();

        static {
            PERMISSION_GROUPS.put("location", Manifest.permission_group.LOCATION);
            PERMISSION_GROUPS.put("camera", Manifest.permission_group.CAMERA);
            PERMISSION_GROUPS.put("storage", Manifest.permission_group.STORAGE);
            PERMISSION_GROUPS.put("phone", Manifest.permission_group.PHONE);
            PERMISSION_GROUPS.put("calendar", Manifest.permission_group.CALENDAR);
            PERMISSION_GROUPS.put("microphone", Manifest.permission_group.MICROPHONE);
            PERMISSION_GROUPS.put("contacts", Manifest.permission_group.CONTACTS);
            PERMISSION_GROUPS.put("accounts", Manifest.permission.GET_ACCOUNTS);
        }

        public PermissionDeniedResponse(Context context, String[] permissions) {
            // The error text is JSON such as {"denied":["camera","storage"]}.
            super(HybridResponse.CODE_203, buildDeniedJson(context, permissions));
        }

        private static String buildDeniedJson(Context context, String[] permissions) {
            JSONObject json = new JSONObject();
            try {
                List<String> deniedPermissions = findDeniedPermissions(context, permissions);
                // If putting the array fails, json stays empty and the text is "{}".
                json.put("denied", new JSONArray(deniedPermissions));
            } catch (JSONException e) {
                // ignore
            }

            return json.toString();
        }

        /**
         * For each passed permission, adds every short name whose group equals that permission's
         * group, at most once each; it does not check grant state. If both permissions map to the
         * camera group, the result is just ["camera"]. A permission whose group matches none adds
         * nothing.
         */
        public static List<String> findDeniedPermissions(Context context, String[] permissions) {
            List<String> deniedPermissions = new ArrayList<>();
            for (String permission : permissions) {
                String group = PermissionUtils.getPermissionGroup(context, permission);
                for (String simpleName : PERMISSION_GROUPS.keySet()) {
                    if (TextUtils.equals(PERMISSION_GROUPS.get(simpleName), group) && !deniedPermissions.contains(simpleName)) {
                        deniedPermissions.add(simpleName);
                    }
                }
            }
            return deniedPermissions;
        }
    }

    /**
     * 调用错误的Param回复的错误
     */
    public static class InvalidParamResponse extends HybridResponse {
        public InvalidParamResponse(HybridRequest request) {
            // A null additionalInfo adds no suffix.
            this(request, null);
        }

        public InvalidParamResponse(HybridRequest request, String additionalInfo) {
            // For example, param abc, action share and info "missing url" give "invalid param=abc
            // in action=share, missing url".
            super(HybridResponse.CODE_206, "invalid param=" + request.getParam() + " in action=" + request.getAction() + (additionalInfo != null ? ", " + additionalInfo : ""));
        }
    }
}
