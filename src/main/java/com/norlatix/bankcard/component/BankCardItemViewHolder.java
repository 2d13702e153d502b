/*
 * Holds one card row for a RecyclerView: it inflates the card layout, keeps its child views and
 * fills them from a BankCard given through setCardData. Callers set the data first, then call
 * applyCardColors for font color, type, fast-card label and tail number, loadCardFace for the
 * image, and setNfcLogoVisible and setBottomLayoutMargin for position-dependent parts.
 * applyCardColors, loadCardFace and a visible setNfcLogoVisible read cardData and throw a
 * NullPointerException if none is set. copy builds a detached twin showing the same content.
 */
package com.norlatix.bankcard.component;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norlatix.bankcard.R;
import com.norlatix.common.data.ImageLoader;
import com.norlatix.counter.model.BankCard;

public class BankCardItemViewHolder extends RecyclerView.ViewHolder implements DragStateListener {

    private static final String TAG = "BankCardItemViewHolder";

    /**
     * Default card face style
     */
    enum CardFaceType {
        /**
         * NULL and GOLD both select the gold default face; only SILVER selects the silver one.
         */
        NULL, GOLD, SILVER
    }

    private ImageView faceImage; // the image of the card
    private LinearLayout topInfoLayout; //the bank name+the bank logo
    private LinearLayout bottomInfoLayout; //the card info(card type:card tail)
    private TextView bankNameText;
    private ImageView bankLogoImage;
    private TextView cardTypeText;
    private TextView fastCardText;
    private TextView cardTailText;
    private ImageView nfcLogoImage; // NorlaTix logo

    private View cardTypeDivider;
    private View fastCardDivider;

    private Context context;
    private BankCard cardData;

    public BankCardItemViewHolder(Context context, ViewGroup container) {
        // The layout is inflated against the container without attaching to it; copy passes a null
        // container, so the twin's root gets no layout params from a parent.
        super(LayoutInflater.from(context).inflate(R.layout.norlatix_recycler_bank_card_list_item, container, false));
        this.context = context;
        itemView.setDrawingCacheEnabled(true);

        faceImage = itemView.findViewById(R.id.bank_card_face_img);
        topInfoLayout = itemView.findViewById(R.id.top_layout_info);
        bottomInfoLayout = itemView.findViewById(R.id.bottom_layout_info);
        bankNameText = itemView.findViewById(R.id.bank_name);
        bankLogoImage = itemView.findViewById(R.id.bank_logo_name);
        cardTypeText = itemView.findViewById(R.id.card_type);
        cardTypeDivider = itemView.findViewById(R.id.card_type_divider);
        fastCardText = itemView.findViewById(R.id.is_fast_card);
        fastCardDivider = itemView.findViewById(R.id.is_fast_card_divider);
        cardTailText = itemView.findViewById(R.id.card_tail);
        nfcLogoImage = itemView.findViewById(R.id.nfc_pay_logo);
    }

    public BankCardItemViewHolder copy() {
        // The twin shares the same cardData object and the very same Drawable instances for the
        // face, logo and NFC images, since setImageDrawable receives the references that
        // getDrawable returns. Text and visibility of the listed views are copied, then
        // applyCardColors recomputes font color, card type, fast-card label and tail text from
        // cardData, overriding the copied values for those views. The bottom info margin and the
        // face image visibility are not copied.
        BankCardItemViewHolder ret = new BankCardItemViewHolder(context, null);
        ret.cardData = cardData;
        ret.faceImage.setImageDrawable(faceImage.getDrawable());
        ret.bankNameText.setText(bankNameText.getText());
        ret.bankLogoImage.setImageDrawable(bankLogoImage.getDrawable());
        ret.nfcLogoImage.setImageDrawable(nfcLogoImage.getDrawable());
        ret.cardTypeText.setText(cardTypeText.getText());
        ret.fastCardText.setText(fastCardText.getText());
        ret.cardTailText.setText(cardTailText.getText());

        ret.topInfoLayout.setVisibility(topInfoLayout.getVisibility());
        ret.bankNameText.setVisibility(bankNameText.getVisibility());
        ret.bankLogoImage.setVisibility(bankLogoImage.getVisibility());
        ret.cardTypeDivider.setVisibility(cardTypeDivider.getVisibility());
        ret.cardTypeText.setVisibility(cardTypeText.getVisibility());
        ret.fastCardDivider.setVisibility(fastCardDivider.getVisibility());
        ret.fastCardText.setVisibility(fastCardText.getVisibility());
        ret.cardTailText.setVisibility(cardTailText.getVisibility());
        ret.nfcLogoImage.setVisibility(nfcLogoImage.getVisibility());

        ret.applyCardColors();
        return ret;
    }

    public int getCardFaceHeight() {
        // Returns -1 when no face drawable is set; otherwise the drawable's own intrinsic height,
        // which can itself be -1 for drawables without one and is not the view's measured size.
        return (faceImage.getDrawable() == null) ? -1 : faceImage.getDrawable().getIntrinsicHeight();
    }

    /**
     * Same rule as getCardFaceHeight, for the width.
     */
    public int getCardFaceWidth() {
        return (faceImage.getDrawable() == null) ? -1 : faceImage.getDrawable().getIntrinsicWidth();
    }

    public void applyCardColors() {
        int color;
        // Color.parseColor throws for a null or unparsable string, so a value such as "#FF8800" is
        // used as given while anything else falls back to the white text color resource.
        try {
            color = Color.parseColor(cardData.mFontColor);
        } catch (Exception e) {
            color = context.getResources().getColor(R.color.norlatix_text_color_white);
        }

        // set font color
        bankNameText.setTextColor(color);
        cardTypeText.setTextColor(color);
        fastCardText.setTextColor(color);
        cardTailText.setTextColor(color);

        // set card type, debit card or credit card
        boolean isDCard = cardData.mCardType == 1;
        String cardTypeStr = context.getResources().getString(isDCard
                ? R.string.norlatix_bank_card_type_debit : R.string.norlatix_bank_card_type_credit);
        cardTypeText.setText(cardTypeStr);
        cardTypeDivider.setBackgroundColor(color);

        // show the fast card label only for fast cards
        if (cardData.mIsFastCard) {
            setFastCardVisible(true);
            fastCardText.setText(R.string.norlatix_bank_card_available_fast);
            fastCardDivider.setBackgroundColor(color);
        } else {
            setFastCardVisible(false);
        }

        cardTailText
                .setText(context.getResources().getString(R.string.norlatix_bank_cards_item_bank_tail,
                        cardData.mCardTailNum));
    }

    public void setCardData(BankCard cardData) {
        this.cardData = cardData;
    }

    public void setNfcLogoVisible(boolean isVisible) {
        // cardData is read only when showing the logo: status 2 picks the locked drawable and any
        // other status the normal one. Hiding uses GONE, so the logo frees its space.
        if (isVisible) {
            nfcLogoImage.setVisibility(View.VISIBLE);
            if (cardData.mVirtualCcardStatus == 2) {
                nfcLogoImage.setImageResource(R.drawable.norlatix_nfc_pay_logo_locked);
            } else {
                nfcLogoImage.setImageResource(R.drawable.norlatix_nfc_pay_logo_normal);
            }
        } else {
            nfcLogoImage.setVisibility(View.GONE);
        }

        Log.v(TAG, "show norlatix logo : " + isVisible);
    }

    private int getCardFaceResource(CardFaceType type) {
        int faceImgResId = R.drawable.norlatix_default_bank_card_gold;
        if (CardFaceType.SILVER == type) {
            faceImgResId = R.drawable.norlatix_default_bank_card_silver;
        }
        return faceImgResId;

    }

    /**
     * Loads the card face image, falling back to the default face.
     */
    public void loadCardFace(CardFaceType type) {
        final int faceImgResId = getCardFaceResource(type);
        // A null or empty face URL skips loading and shows the default face with the bank name or
        // logo over it.
        if (TextUtils.isEmpty(cardData.mBankCardFaceUrl)) {
            Log.v(TAG, "there is no card face");
            showFallbackFace(faceImgResId);
        } else {
            Log.v(TAG, "load card face: " + cardData.mBankCardFaceUrl);
            // The default face's intrinsic size becomes both the request and the resize size, so a
            // remote face is scaled to the same dimensions as the fallback it replaces.
            Drawable drawable = context.getResources().getDrawable(faceImgResId);
            int requestWidth = drawable.getIntrinsicWidth();
            int requestHeight = drawable.getIntrinsicHeight();

            ImageLoader.Options options = ImageLoader.Options.create(requestWidth,
                    2);
            ImageLoader.with(context)
                    .load(cardData.mBankCardFaceUrl, options)
                    .placeholder(faceImgResId)
                    .resize(requestWidth, requestHeight)
                    .listener(new ImageLoader.LoadListener() {
                        @Override
                        public boolean onLoadFailed(String e) {
                            Log.v(TAG, "load card face failed: " + e + " image url: "
                                    + cardData.mBankCardFaceUrl);
                            // A failed load shows the same fallback as a missing URL, reading
                            // cardData as it is at that moment.
                            showFallbackFace(faceImgResId);
                            return false;
                        }

                        @Override
                        public boolean onLoadSuccess(Drawable resource) {
                            Log.v(TAG, "load card face success, url: " + cardData.mBankCardFaceUrl);
                            // On success the top info row becomes INVISIBLE, which keeps its space
                            // in the layout, and the card type label and divider are removed with
                            // GONE; only showFallbackFace brings them back.
                            topInfoLayout.setVisibility(View.INVISIBLE);
                            setCardTypeVisible(false);
                            return false;
                        }
                    })
                    .into(faceImage);
        }
    }

    private void showFallbackFace(int faceImgResId) {
        setCardTypeVisible(true);
        topInfoLayout.setVisibility(View.VISIBLE);
        faceImage.setImageResource(faceImgResId);
        // Exactly one of the bank name text and the logo image is shown: the text when there is no
        // logo URL, otherwise the logo, loaded with a null placeholder.
        if (TextUtils.isEmpty(cardData.mBankLogoWithNameUrl)) {
            bankLogoImage.setVisibility(View.GONE);
            bankNameText.setVisibility(View.VISIBLE);
            bankNameText.setText(cardData.mBankName);
        } else {
            bankNameText.setVisibility(View.GONE);
            bankLogoImage.setVisibility(View.VISIBLE);
            ImageLoader.with(context)
                    .load(cardData.mBankLogoWithNameUrl)
                    .placeholder((android.graphics.drawable.Drawable) null)
                    .into(bankLogoImage);
            Log.v(TAG, "bindViewHolder Bank Logo Url:" + cardData.mBankLogoWithNameUrl);
        }
    }

    public void setBottomLayoutMargin(int position, int itemsNum) {
        // The last position always gets the full-display margin; other positions depend on the
        // total count: 1 or 2 items full, 3 most-part, 4 half, 5 or more partial, and a count
        // below 1 leaves 0. With 4 items, position 1 gets the half margin and position 3 the full
        // one.
        int bottomWordsTopMargin = 0;
        if (position == itemsNum - 1) {
            bottomWordsTopMargin = context.getResources().getDimensionPixelSize(
                    R.dimen.norlatix_bank_card_layout_full_display_bottom_words_top_margin);
        } else if (itemsNum == 1) {
            bottomWordsTopMargin = context.getResources().getDimensionPixelSize(
                    R.dimen.norlatix_bank_card_layout_full_display_bottom_words_top_margin);
        } else if (itemsNum == 2) {
            bottomWordsTopMargin = context.getResources().getDimensionPixelSize(
                    R.dimen.norlatix_bank_card_layout_full_display_bottom_words_top_margin);
        } else if (itemsNum == 3) {
            bottomWordsTopMargin = context.getResources().getDimensionPixelSize(
                    R.dimen.norlatix_bank_card_layout_most_part_display_bottom_words_top_margin);
        } else if (itemsNum == 4) {
            bottomWordsTopMargin = context.getResources().getDimensionPixelSize(
                    R.dimen.norlatix_bank_card_layout_half_part_display_bottom_words_top_margin);
        } else if (itemsNum >= 5) {
            bottomWordsTopMargin = context.getResources().getDimensionPixelSize(
                    R.dimen.norlatix_bank_card_layout_partial_part_display_bottom_words_top_margin);
        }

        // The cast requires bottomInfoLayout to sit inside a RelativeLayout; its top margin is
        // replaced and the other three margins are set to 0.
        RelativeLayout.LayoutParams params
                = (RelativeLayout.LayoutParams) bottomInfoLayout.getLayoutParams();
        params.setMargins(0, bottomWordsTopMargin, 0, 0);
        bottomInfoLayout.setLayoutParams(params);
    }

    private void setCardTypeVisible(boolean visible) {
        // The label and its divider always change visibility together, so a divider never shows
        // beside a missing label.
        if (visible) {
            cardTypeText.setVisibility(View.VISIBLE);
            cardTypeDivider.setVisibility(View.VISIBLE);
        } else {
            cardTypeText.setVisibility(View.GONE);
            cardTypeDivider.setVisibility(View.GONE);
        }
    }

    private void setFastCardVisible(boolean visible) {
        if (visible) {
            fastCardText.setVisibility(View.VISIBLE);
            fastCardDivider.setVisibility(View.VISIBLE);
        } else {
            fastCardText.setVisibility(View.GONE);
            fastCardDivider.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDragStart() {
    }

    @Override
    public void onDragEnd() {
    }
}
