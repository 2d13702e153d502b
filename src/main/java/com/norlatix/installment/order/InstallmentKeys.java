/*
 * JSON key names shared by the installment parsers. InstallmentPayType reads the pay-type keys
 * such as selTerReCopIndexs and activityInfo. InstallmentTerm reads the per-term keys both in
 * parseTerm and in its SerializedName annotations. InstallmentOrderInfo reads dialogMessage and
 * feeEntry. Extending WalletApiKeys lets callers reach these and the inherited keys through one
 * class.
 */
package com.norlatix.installment.order;

import com.norlatix.wallet.api.WalletApiKeys;

/**
 * Params/request/response json key for installment service
 */
public class InstallmentKeys extends WalletApiKeys {

    /**
     * common parameters
     */
    // params
    public static final String selTerReCopIndexsKey = "selTerReCopIndexs";
    public static final String selTerReActInfoKey = "selTerReActInfo";
    public static final String interestAllowActInfoKey = "interestAllowActInfo";
    public static final String maxInstallNumDescKey = "maxInstallNumDesc";

    public static final String installmentKey = "installment";
    public static final String labelKey = "label";

    /**
     * installment order info
     */
    // response
    public static final String dialogMessageKey = "dialogMessage";

    public static final String activityInfoKey = "activityInfo";
    public static final String reduceCouponListKey = "reduceCouponList";

    /**
     * Installment Term response data
     */
    // params
    public static final String termActivityInfoKey = "termActivityInfo";
    /**
     * These term keys also feed the SerializedName annotations on InstallmentTerm, so changing a
     * value changes both the hand parser and any Gson mapping.
     */
    public static final String freeFeeDescKey = "freeFeeDesc";
    public static final String reduceDescKey = "reduceDesc";
    public static final String reduceAmountKey = "reduceAmount";
    public static final String selectedKey = "selected";
    public static final String tipKey = "tip";

    /**
     * Installment fee entry
     */
    // response
    public static final String feeEntryKey = "feeEntry";
}
