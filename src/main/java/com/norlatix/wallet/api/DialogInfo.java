/*
 * Carries the texts, button labels, optional agreement list and optional positive-button entry for
 * a server-driven dialog, plus a choice between two gravity values. Instances come from
 * fromJsonString, which parses the text and hands the object to fromJson, or are filled through
 * the setters. ProcessDialogUtils.showEntryDataDialog then reads the getters to build the dialog.
 * Both parsers report failure by returning null rather than throwing.
 */
package com.norlatix.wallet.api;

import android.text.TextUtils;

import com.norlatix.common.entry.Entry;
import com.norlatix.common.entry.EntryFactory;
import com.norlatix.common.util.WalletLogger;
import com.norlatix.counter.model.Agreement;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class DialogInfo implements Serializable {

    public static final int GRAVITY_NORMAL = 1;
    public static final int GRAVITY_ALTERNATE = 2;

    /**
     * Only GRAVITY_NORMAL or GRAVITY_ALTERNATE is ever stored, because setGravity maps any other
     * value to GRAVITY_NORMAL.
     */
    private int mGravity = GRAVITY_NORMAL;

    /**
     * Text fields start as empty strings, so a dialog built from a fresh instance gets empty
     * labels rather than null.
     */
    private String mTitle = "";
    private String mDesc = "";
    private String mNegative = "";
    private String mPositive = "";

    /**
     * Null until set or parsed; the dialog code checks for both null and an empty list before
     * reading the first element.
     */
    private ArrayList<Agreement> mAgreement = null;
    private Entry mPositiveEntry = null;

    public Entry getPositiveEntry() {
        return mPositiveEntry;
    }

    public String getDesc() {
        return mDesc;
    }

    public boolean isGravityNormal() {
        return mGravity == GRAVITY_NORMAL;
    }

    public String getNegative() {
        return mNegative;
    }

    public String getPositive() {
        return mPositive;
    }

    public String getTitle() {
        return mTitle;
    }

    public ArrayList<Agreement> getAgreement() {
        return mAgreement;
    }

    public void setPositiveEntry(Entry entry) {
        mPositiveEntry = entry;
    }

    public void setAgreement(ArrayList<Agreement> agreement) {
        mAgreement = agreement;
    }

    public void setDesc(String desc) {
        mDesc = desc;
    }

    /**
     * Unknown values fall back to normal: setGravity(5) stores GRAVITY_NORMAL, while setGravity(2)
     * stores GRAVITY_ALTERNATE.
     */
    public void setGravity(int gravity) {
        if (gravity != GRAVITY_NORMAL && gravity != GRAVITY_ALTERNATE) {
            gravity = DialogInfo.GRAVITY_NORMAL;
        }
        mGravity = gravity;
    }

    public void setNegative(String negative) {
        mNegative = negative;
    }

    public void setPositive(String positive) {
        mPositive = positive;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public static DialogInfo fromJson(JSONObject json) {
        DialogInfo dialogInfo = null;
        try {
            dialogInfo = new DialogInfo();
            // optString yields an empty string for a missing key, so absent texts become ""
            // instead of failing the parse.
            dialogInfo.mTitle = json.optString("title");
            dialogInfo.mDesc = json.optString("desc");
            dialogInfo.mAgreement = Agreement.parseListFromJson(json);
            dialogInfo.mNegative = json.optString("negative");
            dialogInfo.mPositive = json.optString("positive");

            // optJSONObject returns null when "positiveEntry" is missing or not an object, and
            // that null is passed to EntryFactory.fromJson as is.
            dialogInfo.mPositiveEntry = EntryFactory.fromJson(json.optJSONObject("positiveEntry"));
            return dialogInfo;
        } catch (Exception e) {
            WalletLogger.debug("dialogInfo parse fail: " + e.getMessage());
            return null;
        }
    }

    public static DialogInfo fromJsonString(String jsonStr) {
        DialogInfo dialogInfo = null;

        // Null or empty input returns null without parsing.
        if (TextUtils.isEmpty(jsonStr)) {
            return null;
        }

        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            dialogInfo = DialogInfo.fromJson(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return dialogInfo;
    }
}
