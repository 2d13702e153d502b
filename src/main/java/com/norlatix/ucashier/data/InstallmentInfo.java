/*
 * Holds the term counts and per-term fee details of a single installment plan, filled only by
 * fromJson. InstallmentPay builds one from the first element of its installment list for the two
 * non-bank installment kinds.
 */
package com.norlatix.ucashier.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 小米月付、支付宝分期公用数据结构
 */
public class InstallmentInfo implements Serializable {
    private List<TermInfo> termInfoList;
    private List<Integer> termNumList;

    /**
     * Returns null for null input. Both arrays are required, so a missing termNumList or
     * termInfoList throws JSONException, while empty arrays give empty lists.
     */
    public static InstallmentInfo fromJson(JSONObject json) throws JSONException {
        if (json == null) {
            return null;
        }
        InstallmentInfo info = new InstallmentInfo();

        info.termNumList = new ArrayList<>();
        JSONArray termNumArray = json.getJSONArray(UCashierKeys.TERM_NUM_LIST);
        for (int index = 0; index < termNumArray.length(); index++) {
            info.termNumList.add(termNumArray.getInt(index));
        }

        info.termInfoList = new ArrayList<>();
        JSONArray termArray = json.getJSONArray(UCashierKeys.TERM_INFO_LIST);
        for (int index = 0; index < termArray.length(); index++) {
            info.termInfoList.add(TermInfo.fromJson(termArray.getJSONObject(index)));
        }
        return info;
    }

    public List<Integer> getTermNumList() {
        return termNumList;
    }

    public List<TermInfo> getTermInfoList() {
        return termInfoList;
    }
}
