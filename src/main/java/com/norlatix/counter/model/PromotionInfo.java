/*
 * Parses four optional promotion entries (picture, button, text link and scratch) from a response
 * into Promotion objects, and exposes each through a getter and a has check. Each entry found in
 * the JSON becomes a Promotion built by the matching factory, which records its style, its entry
 * target and either an image or a title. An entry missing from the JSON leaves its field null, so
 * its has check returns false.
 */
package com.norlatix.counter.model;

import com.norlatix.common.entry.Entry;
import com.norlatix.common.entry.EntryFactory;
import com.norlatix.common.error.PaymentException;
import com.norlatix.common.error.ServerException;
import com.norlatix.common.http.NorlatixResponse;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class PromotionInfo extends NorlatixResponse implements Serializable {
    private Promotion mButtonPromotion = null;
    private Promotion mBannerPromotion = null;
    private Promotion mLinkPromotion = null;
    private Promotion mScratchPromotion = null;

    public Promotion getBannerPromotion() {
        return mBannerPromotion;
    }

    public Promotion getButtonPromotion() {
        return mButtonPromotion;
    }

    public Promotion getLinkPromotion() {
        return mLinkPromotion;
    }

    public Promotion getScratchPromotion() {
        return mScratchPromotion;
    }

    @Override
    protected void doParse(JSONObject jsonObject) throws PaymentException {
        // optJSONObject returns null for a missing or non-object key, so absent entries are
        // skipped. An entry that is present must hold its "image" or "title" string and an "entry"
        // object, or getString or getJSONObject throws.
        try {
            JSONObject buttonEntry = jsonObject.optJSONObject("buttonEntry");
            JSONObject pictureEntry = jsonObject.optJSONObject("pictureEntry");
            JSONObject textLinkEntry = jsonObject.optJSONObject("textLinkEntry");
            JSONObject scratchEntry = jsonObject.optJSONObject("scratchEntry");
            // Entries are parsed in this order, and the first failure ends the method while the
            // earlier ones stay set. For example, a button entry with no "title" leaves the banner
            // parsed, and the link and scratch fields stay null when the exception is thrown.
            if (pictureEntry != null) {
                mBannerPromotion = Promotion.createBanner(pictureEntry.getString("image"), EntryFactory.fromJson(pictureEntry.getJSONObject("entry")));
            }
            if (buttonEntry != null) {
                mButtonPromotion = Promotion.createButton(buttonEntry.getString("title"), EntryFactory.fromJson(buttonEntry.getJSONObject("entry")));
            }
            if (textLinkEntry != null) {
                mLinkPromotion = Promotion.createLink(textLinkEntry.getString("title"), EntryFactory.fromJson(textLinkEntry.getJSONObject("entry")));
            }
            if (scratchEntry != null) {
                mScratchPromotion = Promotion.createScratch(scratchEntry.getString("image"), EntryFactory.fromJson(scratchEntry.getJSONObject("entry")));
            }
        } catch (JSONException e) {
            // Shape errors in any present entry are rethrown as a ServerException that wraps the
            // JSONException.
            throw new ServerException(e);
        }
    }

    public boolean hasBannerPromotion() {
        return mBannerPromotion != null;
    }

    public boolean hasButtonPromotion() {
        return mButtonPromotion != null;
    }

    public boolean hasLinkPromotion() {
        return mLinkPromotion != null;
    }

    public boolean hasScratchPromotion() {
        return mScratchPromotion != null;
    }

    /**
     * Holds one promotion. Button and link styles fill mTitle and leave mImage null, banner and
     * scratch styles fill mImage and leave mTitle null, and NONE sets only the entry target.
     */
    public static class Promotion implements Serializable {
        public Entry mEntryData;
        public String mImage;
        public PromotionStyle mStyle;
        public String mTitle;

        private enum PromotionStyle {
            NONE, BUTTON, BANNER, SCRATCH, LINK
        }

        public static Promotion createNone(Entry entry) {
            Promotion promotion = new Promotion();
            promotion.mEntryData = entry;
            promotion.mStyle = PromotionStyle.NONE;
            return promotion;
        }

        public static Promotion createButton(String title, Entry entry) {
            Promotion promotion = new Promotion();
            promotion.mTitle = title;
            promotion.mEntryData = entry;
            promotion.mStyle = PromotionStyle.BUTTON;
            return promotion;
        }

        public static Promotion createLink(String title, Entry entry) {
            Promotion promotion = new Promotion();
            promotion.mTitle = title;
            promotion.mEntryData = entry;
            promotion.mStyle = PromotionStyle.LINK;
            return promotion;
        }

        public static Promotion createScratch(String imageUrl, Entry entry) {
            Promotion promotion = new Promotion();
            promotion.mImage = imageUrl;
            promotion.mEntryData = entry;
            promotion.mStyle = PromotionStyle.SCRATCH;
            return promotion;
        }

        public static Promotion createBanner(String imageUrl, Entry entry) {
            Promotion promotion = new Promotion();
            promotion.mImage = imageUrl;
            promotion.mEntryData = entry;
            promotion.mStyle = PromotionStyle.BANNER;
            return promotion;
        }
    }
}
