/*
 * Parses the bound card list response into flags, bank cards and two optional banners, and keeps
 * the raw JSON so callers can tell whether a later response differs. After the base parse, a
 * successful response must carry three boolean flags and the pay type list; if any is missing,
 * ServerException is thrown. Cards are read only when a card or NFC card is bound, and entries
 * whose pay type is not BANKCARD are skipped. Any card that fails validateCard aborts the whole
 * parse with ServerException.
 */
package com.norlatix.bankcard.data;

import android.text.TextUtils;

import com.norlatix.common.entry.Entry;
import com.norlatix.common.entry.EntryFactory;
import com.norlatix.common.error.PaymentException;
import com.norlatix.common.error.ServerException;
import com.norlatix.common.http.NorlatixResponse;
import com.norlatix.common.util.AppUtils;
import com.norlatix.counter.model.BankCard;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 绑卡列表的数据结构.
 */
public class BoundBankCardResult extends NorlatixResponse {
    // 是否可以绑卡
    public boolean mCanBindCard;

    // 是否绑定了银行卡
    public boolean mIsCardBind;

    // 是否绑定了NFC银行卡
    public boolean mIsNfcBind;

    public List<BankCard> mBankCards;

    // 卡的服务产品文字链接数据
    public CardBanner mInsuranceData;

    // 推广图片数据
    public CardBanner mPromotionData;

    // 接口返回结果字符串，用于内部判断对比
    public String mResultJson;

    public BoundBankCardResult() {
        mBankCards = new ArrayList<BankCard>();
    }

    /**
     * Rejects a card whose bank name, tail number or bind id fails AppUtils.allNotEmpty, or whose
     * card type BankCard.isValidCardType refuses. The bank name and tail number are also the
     * values BankCardOrderStore uses to match saved order.
     */
    private void validateCard(BankCard bankCard) throws ServerException {

        // 卡信息有效性检查
        if (!AppUtils.allNotEmpty(bankCard.mBankName, bankCard.mCardTailNum, bankCard.mBindId)) {
            throw new ServerException("GetBoundBankCardTask Bank Card bankName or cardTailNum or"
                    + " bindId is null");
        }

        // 检查cardType是否合法
        if (!BankCard.isValidCardType(bankCard.mCardType)) {
            throw new ServerException("GetBoundBankCardTask Bank Card cardType is invalid");
        }
    }

    @Override
    protected void doParse(JSONObject resultObj) throws PaymentException {
        super.doParse(resultObj);

        if (isSuccess()) {
            // Taken from the whole response object, so a change anywhere in it, including the
            // banners, counts as new data for BankCardListPresenter.
            mResultJson = resultObj.toString();
            boolean canBindCard;
            boolean isCardBind;
            boolean isNfcBind;
            JSONArray cardArray;
            try {
                canBindCard = resultObj.getBoolean("canBindCard");
                isCardBind = resultObj.getBoolean("isCardBind");
                isNfcBind = resultObj.getBoolean("isNfcBind");
                cardArray = resultObj.getJSONArray("payTypeList");
            } catch (JSONException e) {
                throw new ServerException(e);
            }
            // The flags are assigned only after all four reads succeed, so a missing key leaves
            // them at their defaults.
            mCanBindCard = canBindCard;
            mIsCardBind = isCardBind;
            mIsNfcBind = isNfcBind;

            try {
                // With neither bound flag set, the card list stays empty even if payTypeList has
                // entries.
                for (int i = 0; (mIsCardBind || mIsNfcBind) && i < cardArray.length(); i++) {
                    JSONObject cardObj = cardArray.getJSONObject(i);
                    String payType = cardObj.getString("payType");
                    if (TextUtils.equals(payType, "BANKCARD")) {
                        // 只保存类型为银行卡的卡列表
                        BankCard bankCard = BankCard.fromJson(cardObj);
                        validateCard(bankCard);
                        mBankCards.add(bankCard);
                    }
                }
            } catch (JSONException e) {
                throw new ServerException(e);
            }

            try {
                CardBanner insuranceData = null;
                // Both banners are optional. An absent object leaves the field null, but a present
                // object missing any of its own keys throws ServerException.
                JSONObject insuranceObj = resultObj.optJSONObject("textLinkEntry");
                if (insuranceObj != null) {
                    insuranceData = new CardBanner();
                    insuranceData.mTitle = insuranceObj.getString(
                            "title");
                    insuranceData.mIsInsured = insuranceObj.getBoolean(
                            "isInsured");
                    JSONObject insuranceEntryObj = insuranceObj.getJSONObject(
                            "entry");
                    insuranceData.mEntryData = EntryFactory.
                            fromJson(insuranceEntryObj);
                }
                mInsuranceData = insuranceData;
            } catch (JSONException e) {
                throw new ServerException(e);
            }

            try {
                CardBanner promotionData = null;
                JSONObject promotionObj = resultObj.optJSONObject("pictureEntry");
                if (promotionObj != null) {
                    promotionData = new CardBanner();
                    promotionData.mImage = promotionObj.getString(
                            "image");
                    JSONObject promotionEntryObj = promotionObj.getJSONObject(
                            "entry");
                    promotionData.mEntryData = EntryFactory.
                            fromJson(promotionEntryObj);
                }
                mPromotionData = promotionData;
            } catch (JSONException e) {
                throw new ServerException(e);
            }
        }
    }

    /**
     * Shared by both banners. The text link fills the title, insured flag and entry; the picture
     * banner fills the image and entry; each leaves the other fields at their defaults.
     */
    public static class CardBanner implements Serializable {
        public String mTitle;
        public boolean mIsInsured;
        public String mImage;
        public Entry mEntryData;
    }
}
