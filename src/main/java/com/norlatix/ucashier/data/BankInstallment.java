/*
 * Parses one bank's credit-card installment entry from JSON: the bank code, name and icon URL, an
 * optional activity list, the available term counts and one TermInfo per term. fromJson is the
 * only place the fields are set, and the getters return the lists it built.
 */
package com.norlatix.ucashier.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BankInstallment implements Serializable {
    private String payBank;
    private String bankName;
    private String bankIconUrl;
    private List<TermInfo> termInfoList;
    private List<Integer> termNumList;
    private List<String> installmentActivityList;

    /**
     * Returns null for a null object. payBank, bankName, bankIconUrl, termNumList and termInfoList
     * are required and throw JSONException when missing, while a missing activity array yields an
     * empty list.
     */
    public static BankInstallment fromJson(JSONObject json) throws JSONException {
        if (json == null) {
            return null;
        }
        BankInstallment i = new BankInstallment();
        i.payBank = json.getString(UCashierKeys.PAY_BANK);
        i.bankName = json.getString(UCashierKeys.BANK_NAME);
        i.bankIconUrl = json.getString(UCashierKeys.BANK_ICON_URL);

        i.installmentActivityList = new ArrayList<String>();
        JSONArray activityArray = json.optJSONArray(UCashierKeys.INSTALLMENT_ACTIVITY_LIST);
        if (activityArray != null && activityArray.length() > 0) {
            for (int index = 0; index < activityArray.length(); index++) {
                i.installmentActivityList.add(activityArray.getString(index));
            }
        }

        // For example, termNumList [3, 6, 12] gives the Integers 3, 6 and 12 in that order.
        // termInfoList is parsed separately, in its own order.
        JSONArray termNumArray = json.getJSONArray(UCashierKeys.TERM_NUM_LIST);
        i.termNumList = new ArrayList<Integer>();
        for (int index = 0; index < termNumArray.length(); index++) {
            i.termNumList.add(termNumArray.getInt(index));
        }

        JSONArray termArray = json.getJSONArray(UCashierKeys.TERM_INFO_LIST);
        i.termInfoList = new ArrayList<TermInfo>();
        for (int index = 0; index < termArray.length(); index++) {
            // getJSONObject throws for a non-object element, so TermInfo.fromJson is never handed
            // null from this loop.
            i.termInfoList.add(TermInfo.fromJson(termArray.getJSONObject(index)));
        }
        return i;
    }

    public String getBankIconUrl() {
        return bankIconUrl;
    }

    public String getBankName() {
        return bankName;
    }

    public List<TermInfo> getTermInfoList() {
        return termInfoList;
    }

    public List<Integer> getTermNumList() {
        return termNumList;
    }

    public String getPayBank() {
        return payBank;
    }

    public List<String> getInstallmentActivityList() {
        return installmentActivityList;
    }
}
