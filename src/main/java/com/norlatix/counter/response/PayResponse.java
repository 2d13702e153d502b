/*
 * Gson-mapped reply to the four pay calls in CounterApi: tail number, charge and withdraw ids,
 * whether the password can be entered with its error texts, and raw JSON objects for an entry and
 * a dialog. The raw objects stay as JsonObject and are converted only inside their getters, which
 * reparse the JSON text on each call. The isErrorCode helpers compare the inherited getErrorCode
 * against fixed values.
 */
package com.norlatix.counter.response;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.norlatix.common.entry.Entry;
import com.norlatix.common.entry.EntryFactory;
import com.norlatix.common.http.NorlatixResponse;
import com.norlatix.wallet.api.DialogInfo;

public class PayResponse extends NorlatixResponse {
    private static final String LOG_TAG = "counter_PayResponse";
    @SerializedName("tailNo")
    private String tailNum;
    @SerializedName("entry")
    private JsonObject entryData;
    @SerializedName("chargeId")
    private String chargeId;
    @SerializedName("withdrawId")
    private String withdrawId;

    /**
     * 标识用户是否可以输入支付密码
     */
    @SerializedName("passCanInput")
    private boolean canInputPass;
    /**
     * 密码错误提示的标题
     */
    @SerializedName("passErrTitle")
    private String passErrorTitle;
    /**
     * 密码错误提示的具体描述
     */
    @SerializedName("passErrDesc")
    private String passErrorDesc;

    @SerializedName("dialogInfo")
    private JsonObject dialogInfo;

    public String getChargeId() {
        return this.chargeId;
    }

    public DialogInfo getDialogInfoModel() {
        // null means no dialogInfo was sent; when the field is present but fromJsonString yields
        // null, an empty DialogInfo is returned instead, so callers can tell the two cases apart.
        if (dialogInfo == null) {
            return null;
        }
        DialogInfo mDialogInfo = DialogInfo.fromJsonString(this.dialogInfo.toString());
        return mDialogInfo == null ? new DialogInfo() : mDialogInfo;
    }

    public Entry getEntry() {
        if (this.entryData == null) {
            return null;
        }
        // Each call builds a new Entry from the stored JSON text, so callers that need one
        // instance should keep the result.
        return EntryFactory.parse(this.entryData.toString());
    }

    public String getPassErrorDesc() {
        return this.passErrorDesc;
    }

    public String getPassErrorTitle() {
        return this.passErrorTitle;
    }

    public String getTailNum() {
        return this.tailNum;
    }

    public String getWithdrawId() {
        return this.withdrawId;
    }

    public boolean isCanInputPass() {
        return this.canInputPass;
    }

    public boolean isErrorCode2010002() {
        return getErrorCode() == 2010002;
    }

    public boolean isErrorCode3000005() {
        return getErrorCode() == 3000005;
    }

    public boolean isErrorCode3000003() {
        return getErrorCode() == 3000003;
    }

    public boolean isErrorCode3000006() {
        return getErrorCode() == 3000006;
    }

    public boolean isErrorCode3000004() {
        return getErrorCode() == 3000004;
    }

    public boolean isErrorCode3000002() {
        return getErrorCode() == 3000002;
    }

    public boolean isErrorCode2010003() {
        return getErrorCode() == 2010003;
    }
}
