package com.norlatix.common.entry;

import android.text.TextUtils;

import com.norlatix.common.error.PaymentException;
import com.norlatix.common.error.ServerException;

import org.json.JSONObject;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * A place the user can be sent to: a registered local entry id, a web page, or another app, with
 * the extra data handed to it.
 */
public class Entry implements Serializable {
    private static final long serialVersionUID = 1L;

    public enum EntryType {
        LOCAL("local"),
        WEB("web"),
        APP("app");

        private final String value;

        EntryType(String value) {
            this.value = value;
        }

        @Override
        public String toString() {
            return value;
        }

        /** @return the type named by value (in any case), or null */
        public static EntryType getType(String value) {
            for (EntryType type : values()) {
                if (type.value.equalsIgnoreCase(value)) {
                    return type;
                }
            }
            return null;
        }
    }

    public String mId;
    public EntryType mType;
    public String mUrl;
    public String mIntentUri;
    public String mPackageName;
    public boolean mNeedLogin;
    public Map<String, Object> mExtraData = new HashMap<>();

    /**
     * Reads id, type, url, intentUri, packageName, needLogin and the extra object.
     *
     * @throws PaymentException when the type is missing or unknown
     */
    public void loadFromJson(JSONObject json) throws PaymentException {
        mId = json.optString("id");
        mType = EntryType.getType(json.optString("type"));
        if (mType == null) {
            throw new ServerException("entry type is invalid: " + json.optString("type"));
        }
        mUrl = json.optString("url");
        mIntentUri = json.optString("intentUri");
        mPackageName = json.optString("packageName");
        mNeedLogin = json.optBoolean("needLogin", false);
        mExtraData = new HashMap<>();
        JSONObject extra = json.optJSONObject("extra");
        if (extra != null) {
            Iterator<String> keys = extra.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                Object value = extra.opt(key);
                if (value == JSONObject.NULL) {
                    value = null;
                } else if (!(value instanceof Serializable)) {
                    value = value.toString();
                }
                mExtraData.put(key, value);
            }
        }
    }

    public String getId() {
        return mId;
    }

    public EntryType getType() {
        return mType;
    }

    public String getUrl() {
        return mUrl;
    }

    @Override
    public String toString() {
        return "Entry{" + mId + ", " + mType + (TextUtils.isEmpty(mUrl) ? "" : ", " + mUrl) + "}";
    }
}
