/*
 * Holds one installment term's count, fee rate, per-term cost, total cost, description and
 * preselection flag, filled only by fromJson.
 */
package com.norlatix.ucashier.data;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分期期数相关信息
 */
public class TermInfo implements Serializable {
    private int term;
    private double feeRate;
    private double termCost;
    private double totalCost;
    private String desc;
    private boolean checked;

    /**
     * Returns null for null input. All six keys are required, and a missing key or a value that
     * cannot be coerced throws JSONException. The rate and costs are kept as doubles, exactly as
     * read.
     */
    public static TermInfo fromJson(JSONObject json) throws JSONException {
        if (json == null) {
            return null;
        }
        TermInfo i = new TermInfo();
        i.term = json.getInt(UCashierKeys.TERM);
        i.feeRate = json.getDouble(UCashierKeys.FEE_RATE);
        i.termCost = json.getDouble(UCashierKeys.TERM_COST);
        i.totalCost = json.getDouble(UCashierKeys.TOTAL_COST);
        i.desc = json.getString(UCashierKeys.DESC);
        i.checked = json.getBoolean(UCashierKeys.CHECKED);
        return i;
    }

    public double getFeeRate() {
        return feeRate;
    }

    public double getTermCost() {
        return termCost;
    }

    public int getTerm() {
        return term;
    }

    public double getTotalCost() {
        return totalCost;
    }

    public boolean isChecked() {
        return checked;
    }

    public String getDesc() {
        return desc;
    }
}
