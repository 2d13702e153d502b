/*
 * Shows one NFC card tile for a transit, access or bank card type. It sets the tile's text,
 * colour, artwork and card count from an NfcCardInfo, and wires a throttled click that opens that
 * type's entry screen for a result. If no account is signed in, a click starts the account login
 * instead. A successful login posts the same request code the entry screens use. The Bundle from
 * buildEntryArgs carries the card figures to the entry screen, and the view fields are bound once
 * in init before setData can fill them.
 */
package com.norlatix.info.ui.item;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.norlatix.common.account.AccountUtils;
import com.norlatix.common.component.FontUtils;
import com.norlatix.common.data.track.EventTracker;
import com.norlatix.common.entry.EntryManager;
import com.norlatix.common.eventbus.EventBusUtils;
import com.norlatix.common.util.MiuiUtils;
import com.norlatix.common.util.WalletLogger;
import com.norlatix.info.R;
import com.norlatix.info.model.NfcCardInfo;
import com.norlatix.info.event.ActivityResultEvent;
import com.norlatix.info.presenter.NorlatixInfoContract;
import com.norlatix.wallet.click.ThrottledClickListener;
import com.norlatix.widget.RCRelativeLayout;
import com.xiaomi.jr.account.AccountCallbacks;
import com.xiaomi.jr.account.AccountManager2;

public class NFCCardListItem extends RCRelativeLayout {
    private static final String LOG_TAG = "NFCCardListItem";
    private TextView titleView;
    private TextView descView;
    private TextView numberView;
    private ImageView backgroundView;
    private View layoutView;
    /**
     * Kept from the constructor and cast to Activity for login and entry launches, so clicks on a
     * tile expect it to be hosted directly in an Activity context.
     */
    private Context context;
    /**
     * On a successful login, posts an ActivityResultEvent with REQUEST_CODE, the same code the
     * entry screens are started with, so listeners handle a fresh login like a return from those
     * screens. Any other result is only logged.
     */
    private AccountCallbacks.LoginCallback loginCallback = new AccountCallbacks.LoginCallback() {
        @Override
        public void onResult(int result) {
            if (result == Activity.RESULT_OK) {
                WalletLogger.debug(LOG_TAG, "xiaomi account login success");
                EventBusUtils.post(new ActivityResultEvent(NorlatixInfoContract.REQUEST_CODE, 0, null));
            } else {
                WalletLogger.debug(LOG_TAG, "xiaomi account login failed, code: " + result);
            }

        }
    };

    /**
     * Goes through the shared account manager with loginCallback, so the result arrives as a
     * posted event and not as a return value.
     */
    private void launchLogin() {
        AccountManager2.getInstance().login((Activity) context, loginCallback);
    }

    /**
     * A null info hides the tile and stops. The three known mNfcType values each choose a title,
     * description, colour, image and entry route. Any other type leaves the previous texts and
     * images and sets no click listener, yet the count below is still written.
     */
    public void setData(final NfcCardInfo info) {
        if (info == null) {
            this.setVisibility(GONE);
            return;
        }
        if ("traffic_card".equals(info.mNfcType)) {
            titleView.setText(R.string.norlatix_info_transit_card);
            descView.setText(R.string.norlatix_info_transit_des);
            layoutView.setBackgroundColor(getResources().getColor(R.color.norlatix_info_color_2f83ff));
            backgroundView.setImageResource(R.drawable.norlatix_bg_info_transit_card);
            // A click checks for a signed-in account on every tap. With no account it only starts
            // login and returns, and a successful login posts a result event rather than opening
            // the entry here.
            this.setOnClickListener(new ThrottledClickListener() {
                @Override
                protected void onThrottledClick(View v) {
                    super.onThrottledClick(v);
                    if (AccountUtils.getAccount() == null) {
                        launchLogin();
                        return;
                    }
                    // Started with NorlatixInfoContract.REQUEST_CODE, the same code the login
                    // callback posts, so one result handler covers both paths; the click is
                    // tracked only once the entry call has returned.
                    EntryManager.getInstance().enterEntry("norlatix.nfcTrafficCard",
                            (Activity) context, buildEntryArgs(info), NorlatixInfoContract.REQUEST_CODE);
                    EventTracker.trackViewClick("traffic_card_click_view", "NorlatixInfo");
                }
            });
        } else if ("mifare_card".equals(info.mNfcType)) {
            titleView.setText(R.string.norlatix_info_access_card);
            descView.setText(R.string.norlatix_info_access_card_des);
            layoutView.setBackgroundColor(getResources().getColor(R.color.norlatix_info_color_2eafff));
            backgroundView.setImageResource(R.drawable.norlatix_bg_info_access_card);
            this.setOnClickListener(new ThrottledClickListener() {
                @Override
                protected void onThrottledClick(View v) {
                    super.onThrottledClick(v);
                    if (AccountUtils.getAccount() == null) {
                        launchLogin();
                        return;
                    }
                    EntryManager.getInstance().enterEntry("norlatix.cardEmulator",
                            (Activity) context, buildEntryArgs(info), NorlatixInfoContract.REQUEST_CODE);
                    EventTracker.trackViewClick("mifare_card_click_view", "NorlatixInfo");
                }
            });
        } else if ("bank_card".equals(info.mNfcType)) {
            titleView.setText(R.string.norlatix_info_norlatix);
            descView.setText(R.string.norlatix_info_norlatix_des);
            layoutView.setBackgroundColor(getResources().getColor(R.color.norlatix_info_color_ff9222));
            backgroundView.setImageResource(R.drawable.norlatix_bg_info_norlatix_card);
            this.setOnClickListener(new ThrottledClickListener() {
                @Override
                protected void onThrottledClick(View v) {
                    super.onThrottledClick(v);
                    if (AccountUtils.getAccount() == null) {
                        launchLogin();
                        return;
                    }
                    EntryManager.getInstance().enterEntry("norlatix.nfcCardList",
                            (Activity) context, buildEntryArgs(info), NorlatixInfoContract.REQUEST_CODE);
                    EventTracker.trackViewClick("bank_card_click_view", "NorlatixInfo");
                }
            });
        }
        // The raw integer count is shown as text, for example a quantity of 3 displays "3".
        numberView.setText(String.valueOf(info.mCardQuantity));
    }

    /**
     * Both shorter constructors chain down to the three-argument one, so init runs exactly once
     * whichever is used.
     */
    public NFCCardListItem(Context context) {
        this(context, null);
    }

    public NFCCardListItem(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NFCCardListItem(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        // Inflates with attachToRoot true, so the item layout becomes this view's own children and
        // the findViewById calls below look inside it.
        LayoutInflater.from(context).inflate(R.layout.norlatix_info_card_item, this, true);
        layoutView = findViewById(R.id.norlatix_info_nfc_layout);
        titleView = findViewById(R.id.card_title);
        descView = findViewById(R.id.card_des);
        numberView = findViewById(R.id.card_num);
        backgroundView = findViewById(R.id.background_image);
        // Rounds the tile's corners by the dimension's pixel offset through the rounded-layout
        // base class.
        setRadius(getResources().getDimensionPixelOffset(R.dimen.norlatix_radius_16));
        Typeface typeface;
        // If the custom font can't be loaded, the exception is printed and the count keeps the
        // layout's default typeface instead of failing construction.
        try {
            typeface = FontUtils.getTypeface(getContext(), FontUtils.FontType.FARRINGTON.toInt());
            numberView.setTypeface(typeface);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Every card type sends the same four keys, all named with the transCard prefix, taken
     * straight from the info fields.
     */
    public Bundle buildEntryArgs(NfcCardInfo info) {
        Bundle params = new Bundle();
        params.putInt("transCardQuantity", info.mCardQuantity);
        params.putString("transCardDefaultCardType", info.mDefaultCardType);
        params.putInt("transCardDefaultCardBalance", info.mDefaultCardBalance);
        params.putInt("transCardExtraInfo", info.mExtraInfo);
        // Adds FLAG_ACTIVITY_NEW_TASK under key_intent_flags only when the host Activity's intent
        // is judged a freeform window; otherwise the key is absent.
        if (context instanceof Activity && MiuiUtils.isFreeformWindow(((Activity) context).getIntent())) {
            params.putInt("key_intent_flags", Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return params;
    }
}
