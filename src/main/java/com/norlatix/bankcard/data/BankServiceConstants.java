/*
 * Holds the request path of the bank service API and the JSON key names that BankServicesResult
 * reads from its response, on top of the shared keys inherited from WalletApiKeys.
 */
package com.norlatix.bankcard.data;

import com.norlatix.wallet.api.WalletApiKeys;

public class BankServiceConstants extends WalletApiKeys {
    public static final String API_PATH = "api/bankcard/service";

    public static final String KEY_BANK_SERVICE = "bankService";
    public static final String KEY_SUPPORT_REPAY = "supportRepay";
    public static final String KEY_SERVICE_GROUPS = "serviceGroups";
    public static final String KEY_SERVICE_GROUP_NAME = "serviceGroupName";
    public static final String KEY_SERVICE_GROUP_ITEMS = "serviceGroupItems";
    public static final String KEY_SERVICE_ITEM_PRIM_NAME = "serviceItemPrimName";
    public static final String KEY_SERVICE_ITEM_SUB_NAME = "serviceItemSubName";
}
