/*
 * Parses an installment pay method: the shared PayType fields come first, then installment data
 * chosen by payName. The bank credit-card kind keeps one BankInstallment per bank, and the two
 * other installment kinds keep a single InstallmentInfo.
 */
package com.norlatix.ucashier.data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InstallmentPay extends PayType {
    private static final String TAG = "UPaySdk_WPT";

    // 信用卡分期按银行分为多项
    private List<BankInstallment> installments;
    private InstallmentInfo installmentInfo;

    /**
     * Any other payName leaves both fields null. For the two single-plan kinds, an empty
     * installmentList makes getJSONObject(0) throw JSONException, and any extra elements are
     * ignored.
     */
    public static InstallmentPay fromJson(JSONObject json) throws JSONException {
        InstallmentPay p = new InstallmentPay();
        // Must run before the branch below, which reads the payName that parseInto sets.
        p.parseInto(json);
        if (p.isNorlatixCreditCardFq()) {
            p.installments = new ArrayList<BankInstallment>();
            JSONArray installmentArray = json.getJSONArray(UCashierKeys.INSTALLMENT_LIST);
            for (int index = 0; index < installmentArray.length(); index++) {
                p.installments.add(BankInstallment.fromJson(installmentArray.getJSONObject(index)));
            }
        } else if (p.isAlipayFq() || p.isXiaomiFq()) {
            // 只取installmentList的第一个元素
            InstallmentInfo info = InstallmentInfo.fromJson(
                    json.getJSONArray(UCashierKeys.INSTALLMENT_LIST).getJSONObject(0));
            p.installmentInfo = info;
        }
        return p;
    }

    public List<BankInstallment> getInstallments() {
        return installments;
    }

    public InstallmentInfo getInstallmentInfo() {
        return installmentInfo;
    }
}
