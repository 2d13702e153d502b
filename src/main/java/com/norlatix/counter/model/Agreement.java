/*
 * Turns server JSON into agreement items, each a title, a link and an optional bank type; the
 * class is Serializable and its fields carry Gson key names. parseListFromJson walks the
 * "agreement" array and hands each element to parseFromJson, so one bad element fails the whole
 * list.
 */
package com.norlatix.counter.model;

import com.google.gson.annotations.SerializedName;
import com.norlatix.common.error.ServerException;
import com.norlatix.common.util.AppUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Agreement implements Serializable {
    @SerializedName("title")
    public String mTitle = "";

    @SerializedName("url")
    public String mUrl = "";

    @SerializedName("bankType")
    public String mBankType = "";

    public Agreement() {
    }

    public Agreement(String title, String url) {
        this.mTitle = title;
        this.mUrl = url;
    }

    public static Agreement parseFromJson(JSONObject object)
            throws JSONException, ServerException {
        Agreement agreement = new Agreement();
        // getString throws JSONException when title or url is absent, while bankType falls back to
        // an empty string through optString.
        agreement.mTitle = object.getString("title");
        agreement.mUrl = object.getString("url");
        agreement.mBankType = object.optString("bankType");
        // Values that pass the JSON reads still go through this check, and failing it raises a
        // ServerException rather than a JSONException.
        if (!AppUtils.allNotEmpty(new String[]{agreement.mTitle, agreement.mUrl})) {
            throw new ServerException("Agreement parseFromJson agreement title or url is null");
        }
        return agreement;
    }

    public static ArrayList<Agreement> parseListFromJson(JSONObject object)
            throws ServerException {
        try {
            ArrayList<Agreement> agreements = new ArrayList<Agreement>();
            JSONArray array = object.optJSONArray("agreement");
            // A missing or empty array yields an empty list, not an error.
            if (array != null && array.length() > 0) {
                for (int i = 0; i < array.length(); i++) {
                    agreements.add(parseFromJson(array.getJSONObject(i)));
                }
            }
            return agreements;
        } catch (JSONException e) {
            // A JSONException from any element, including a non-object entry, is wrapped as
            // ServerException; a ServerException thrown by parseFromJson passes through as is.
            throw new ServerException(e);
        }
    }
}
