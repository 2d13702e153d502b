/*
 * Shared string constants: API paths used in the AutoPayApi annotations, and Bundle keys that the
 * entries put into fragment arguments and that ChooseBankCardResponse reads.
 */
package com.norlatix.autopay.data;

import com.norlatix.common.data.BaseConfig;

public class AutoPayConstants extends BaseConfig {
    /**
     * Holds the same text as PartnerChooseBankCardLocalEntry.ENTRY_ID.
     */
    public static final String PARTNER_CHOOSE_CARD_METHOD = "norlatix.partnerChooseBankCard";

    public static final String BANK_CARD_LIST_API = "api/partner/bankcard/list";
    public static final String CHOOSE_BANK_CARD_API = "api/partner/bankcard/choose";

    public static final String REQUEST_DATA_KEY = "requestData";
    public static final String MERCHANT_NAME_KEY = "merchantName";
    public static final String CANCEL_MERCHANT_NAME_KEY = "cancelMerchantName";
    public static final String GOODS_NAME_KEY = "goodsName";

    public static final String PAGE_INFO_KEY = "pageInfo";

    /**
     * Same text as the isSupportCvv2 form field name in AutoPayApi.listBankCards.
     */
    public static final String SUPPORT_CVV2_KEY = "isSupportCvv2";
}
