/*
 * Collects the route names, API paths and JSON keys shared by the card list requests and parsers,
 * on top of the keys inherited from WalletApiKeys.
 */
package com.norlatix.cardlist.data;

import com.norlatix.wallet.api.WalletApiKeys;

public class CardListConstants extends WalletApiKeys {
    public static final String ROUTE_CARD_LIST = "norlatix_web.cardList";
    public static final String ROUTE_BANK_CARD_LIST = "norlatix_web.bankCardList";

    /**
     * Relative paths of the bank service request and the card list request.
     */
    public static final String API_BANK_SERVICE = "api/bankcard/service";
    public static final String API_CARD_LIST = "api/bankcard/list/fast/v2";

    /**
     * Keys read by BankServiceResult, BankCardInfo, CardListResult and the row parsers; changing
     * one changes what the parsers look for in the response.
     */
    public static final String KEY_BANK_SERVICE = "bankService";
    public static final String KEY_SUPPORT_REPAY = "supportRepay";
    public static final String KEY_SERVICE_GROUPS = "serviceGroups";
    public static final String KEY_SERVICE_GROUP_NAME = "serviceGroupName";
    public static final String KEY_SERVICE_GROUP_ITEMS = "serviceGroupItems";
    public static final String KEY_SERVICE_ITEM_PRIM_NAME = "serviceItemPrimName";
    public static final String KEY_SERVICE_ITEM_SUB_NAME = "serviceItemSubName";
    public static final String KEY_CARD_LEVEL = "cardLevel";
    public static final String KEY_LOGO_URL = "logoUrl";
    public static final String KEY_IMAGE_URL = "imageUrl";
    public static final String KEY_IMAGE_URL_INDEX = "imageUrlIndex";
    public static final String KEY_BANK_CARD_LIST = "bankCardList";
    public static final String KEY_CUSTOMER_SERVICE = "customerService";
    public static final String KEY_OPERATIONAL = "operational";
}
