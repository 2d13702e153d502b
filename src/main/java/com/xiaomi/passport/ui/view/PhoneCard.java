/*
 * Shows a phone account as a clickable card whose layout and behaviour depend on a mode read from
 * XML attributes. The constructors choose big or small mode and inflate the matching layout into
 * the frame. update then fills in the avatar, title and subtitle from the account and keeps the
 * account for later clicks. Only small cards forward clicks to the registered listener, passing
 * the account from the most recent update.
 */
package com.xiaomi.passport.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.xiaomi.account.passportsdk.account_sso.R;
import com.xiaomi.passport.ui.data.PhoneAccount;
import com.xiaomi.passport.ui.settings.utils.NetworkCircleImageSaver;

import java.io.File;

/**
 * Card showing a phone account, in big or small mode.
 */
public class PhoneCard extends FrameLayout implements View.OnClickListener {

    /**
     * Receives the tapped view and the card's current account; it is called only for small-mode
     * cards.
     */
    public interface OnActionListener {
        void onCardClick(@NonNull View view, @NonNull PhoneAccount phoneAccount);
    }

    private TextView mTitleText;
    private TextView mSubTitleText;
    private ImageView mAvatarImage;

    private PhoneAccount mPhoneAccount;

    private boolean mIsBigMode;

    private OnActionListener mOnActionListener;

    public PhoneCard(@NonNull Context context) {
        super(context);
        initView(context, null);
    }

    public PhoneCard(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public PhoneCard(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    /**
     * Looks up the cached avatar file for the address and decodes it; returns null when no regular
     * file exists there or when decoding fails.
     */
    @Nullable
    private static Bitmap getUserAvatarFileBitmap(@NonNull Context context, @Nullable String address) {
        File avatarFile = NetworkCircleImageSaver.getDefaultNetworkImageCacheFile(context, address);
        if (avatarFile != null && avatarFile.isFile() && avatarFile.exists()) {
            return BitmapFactory.decodeFile(avatarFile.getAbsolutePath());
        } else {
            return null;
        }
    }

    private void initView(@NonNull Context context, @Nullable AttributeSet attrs) {
        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs, R.styleable.Passport_PhoneAccountCard, 0, 0
        );
        int card_mode = a.getInt(R.styleable.Passport_PhoneAccountCard_card_mode, 0);
        // Mode 0, which is also the default when the attribute is absent, selects big mode; any
        // other value selects small mode.
        mIsBigMode = card_mode == 0;
        a.recycle();

        if (mIsBigMode) {
            LayoutInflater.from(context).inflate(R.layout.passport_layout_phone_card_big, this);
        } else {
            LayoutInflater.from(context).inflate(R.layout.passport_layout_phone_card_small, this);
        }

        mTitleText = findViewById(R.id.card_title);
        mSubTitleText = findViewById(R.id.card_sub_title);
        mAvatarImage = findViewById(R.id.card_title_avatar);

        // The card listens to its own clicks, so onClick below handles every tap on the card
        // itself.
        setOnClickListener(this);
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // Big cards only record the click for analytics, and small cards without a listener do the
        // same.
        if (mIsBigMode) {
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            return;
        }

        if (mOnActionListener == null) {
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            return;
        }
        // The account passed is whatever the last update stored, so it is null if update has not
        // run yet.
        mOnActionListener.onCardClick(v, mPhoneAccount);
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    public void setOnActionListener(@Nullable OnActionListener listener) {
        mOnActionListener = listener;
    }

    public void update(@NonNull PhoneAccount phoneAccount) {
        mPhoneAccount = phoneAccount;

        // The cached user picture is shown when the account allows an avatar and the file decodes.
        // The default avatar is shown when an avatar is allowed but no bitmap is available, and
        // the auth logo is shown otherwise.
        if (phoneAccount.canShowUserAvatar()) {
            Bitmap avatarFileBitmap = getUserAvatarFileBitmap(getContext(), phoneAccount.registerUserInfo.avatarAddress);
            if (avatarFileBitmap == null) {
                mAvatarImage.setImageResource(R.drawable.passport_ic_user_avatar_default);
            } else {
                mAvatarImage.setImageBitmap(avatarFileBitmap);
            }
        } else {
            mAvatarImage.setImageResource(R.drawable.passport_auth_logo);
        }

        // Big cards show only the phone number as the title and leave the subtitle untouched;
        // small cards show a name as the title and the phone number below it.
        if (mIsBigMode) {
            mTitleText.setText(phoneAccount.registerUserInfo.phone);
        } else {
            if (phoneAccount.canShowUserName()) {
                String displayUserName = phoneAccount.registerUserInfo.userName;
                // An empty or null user name falls back to the masked user id; accounts that may
                // not show names get a fixed string resource instead.
                if (TextUtils.isEmpty(displayUserName)) {
                    displayUserName = phoneAccount.registerUserInfo.maskedUserId;
                }
                mTitleText.setText(displayUserName);
            } else {
                mTitleText.setText(R.string.user_name_phone_number);
            }
            mSubTitleText.setText(phoneAccount.registerUserInfo.phone);
        }
    }

}
