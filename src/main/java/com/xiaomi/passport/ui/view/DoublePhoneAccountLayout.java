/*
 * Shows two phone-account cards for a login page, together with an agreement view, a page title, a
 * top image and a container for a footer protocol view. initView inflates the layout and caches
 * its children. setOnActionListener gives one listener to both cards and keeps it for the
 * other-ways button. update hands whatever footer holder is set at that moment to both cards, so a
 * holder set later reaches the cards only on the next update. update also picks avatar
 * placeholders, name visibility, tracking event names and the title text from the two accounts and
 * the shared static dialog-style flag.
 */
package com.xiaomi.passport.ui.view;

import android.content.Context;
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
import com.xiaomi.passport.ui.onetrack.Analytics;
import com.xiaomi.passport.ui.utils.CustomUtils;

public class DoublePhoneAccountLayout extends FrameLayout {

    private Context mContext;

    private AgreementView mAgreementView;

    private PhoneAccountCard phoneAccountCard1;

    private PhoneAccountCard phoneAccountCard2;

    private ImageView mTopIv;

    private FrameLayout mProtocalContainer;

    @NonNull
    private TextView pageTitle;

    @Nullable
    private OnActionListener onActionListener;

    /**
     * Footer protocol holder from setProtocalHolder; it is null until then and is passed to both
     * cards on each update.
     */
    private FooterProtocalHolder mHolder;

    public DoublePhoneAccountLayout(@NonNull Context context) {
        super(context);
        initView(context);
    }

    public DoublePhoneAccountLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public DoublePhoneAccountLayout(@NonNull Context context,
                                    @Nullable AttributeSet attrs,
                                    int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(@NonNull Context context) {
        mContext = context;
        // Inflated into this FrameLayout itself, so the findViewById calls below search the
        // inflated children.
        LayoutInflater.from(context).inflate(R.layout.passport_layout_double_phone_account,
                this);

        findViewById(R.id.btn_login_other).setOnClickListener(
                new OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View v) {
                        // The listener may be null; the click is still counted in analytics and
                        // tracked either way.
                        if (onActionListener != null) {
                            onActionListener.onOtherWaysLoginClicked(v);
                        }
                        // The event name follows the static dialog-style flag as it stands before
                        // this click; the flag is cleared below.
                        if (CustomUtils.IS_DIALOG_STYLE) {
                            Analytics.clickEvent("phoneaccount_dialog_double_otherlogin");
                        } else {
                            Analytics.clickEvent("phoneaccount_otherlogin");
                        }

                        if (mHolder != null) {
                            mHolder.setAgreeTvVisible(false);
                        }

                        // Clearing the shared static flag makes later update calls that read it
                        // take the non-dialog branch until it is set again.
                        CustomUtils.IS_DIALOG_STYLE = false;
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });

        mAgreementView = findViewById(R.id.agreement_view);

        phoneAccountCard1 = findViewById(R.id.phone_account_1);

        phoneAccountCard2 = findViewById(R.id.phone_account_2);

        pageTitle = findViewById(R.id.tv_page_title);

        mTopIv = findViewById(R.id.double_phone_account_top_iv);
        mProtocalContainer = findViewById(R.id.protocal_container);
    }

    public void setOnActionListener(@Nullable OnActionListener onActionListener) {
        this.onActionListener = onActionListener;
        // Both cards get the same listener, so card taps reach the object that also handles the
        // other-ways button; passing null clears all three.
        phoneAccountCard1.setOnActionListener(this.onActionListener);
        phoneAccountCard2.setOnActionListener(this.onActionListener);
    }

    public void setProtocalHolder(FooterProtocalHolder holder) {
        // A null holder is ignored and any earlier holder is kept; each non-null holder's view is
        // added to the container on every call.
        if (holder != null) {
            mProtocalContainer.addView(holder.getView());
            mHolder = holder;
        }
    }

    public void update(@NonNull PhoneAccount phoneAccount1,
                       @NonNull PhoneAccount phoneAccount2) {
        mAgreementView.updateUserAgreement(new PhoneAccount[]{phoneAccount1, phoneAccount2});

        // If either account can show a user avatar, both cards use the shared _sim placeholder.
        // Only when neither can do the _sim1 and _sim2 placeholders tell the cards apart.
        if (phoneAccount1.canShowUserAvatar() || phoneAccount2.canShowUserAvatar()) {
            phoneAccountCard1.setUserAvatarPlaceholder(
                    R.drawable.passport_ic_user_avatar_sim);
            phoneAccountCard2.setUserAvatarPlaceholder(
                    R.drawable.passport_ic_user_avatar_sim);
        } else {
            phoneAccountCard1.setUserAvatarPlaceholder(
                    R.drawable.passport_ic_user_avatar_sim1);
            phoneAccountCard2.setUserAvatarPlaceholder(
                    R.drawable.passport_ic_user_avatar_sim2);
        }

        // The custom user name is hidden only when both accounts can register; if either cannot,
        // it is shown on both cards.
        if (phoneAccount1.canRegister() && phoneAccount2.canRegister()) {
            phoneAccountCard1.setCustomUserNameVisible(false);
            phoneAccountCard2.setCustomUserNameVisible(false);
        } else {
            phoneAccountCard1.setCustomUserNameVisible(true);
            phoneAccountCard2.setCustomUserNameVisible(true);
        }

        // Dialog style passes dialog-specific tracking names to the cards and hides the top image
        // and title, which the full page shows.
        if (CustomUtils.IS_DIALOG_STYLE) {
            phoneAccountCard1.update(phoneAccount1, "phoneaccount_dialog_mainlogin");
            phoneAccountCard2.update(phoneAccount2, "phoneaccount_dialog_secondlogin");
            mTopIv.setVisibility(GONE);
            pageTitle.setVisibility(GONE);
        } else {
            phoneAccountCard1.update(phoneAccount1, "phoneaccount_mainlogin");
            phoneAccountCard2.update(phoneAccount2, "phoneaccount_secondlogin");
            mTopIv.setVisibility(VISIBLE);
            pageTitle.setVisibility(VISIBLE);
        }

        // Hands null to the cards when no holder has been set yet.
        phoneAccountCard1.setProtocalHolder(mHolder);
        phoneAccountCard2.setProtocalHolder(mHolder);

        int message;
        // The title comes from which accounts can log in. Both gives the login-only text, exactly
        // one gives the login-or-register text, and neither gives the register-only text. For
        // example, first true and second false picks login_register_by_local_phone_long_text.
        if (phoneAccount1.canLogin()) {
            if (phoneAccount2.canLogin()) {
                message = R.string.login_by_local_phone_long_text;
            } else {
                message = R.string.login_register_by_local_phone_long_text;
            }
        } else {
            if (phoneAccount2.canLogin()) {
                message = R.string.login_register_by_local_phone_long_text;
            } else {
                message = R.string.register_by_local_phone_long_text;
            }
        }
        pageTitle.setText(message);
    }

    /**
     * Adds the other-ways button callback to the card callbacks, so one object handles every tap
     * on this layout.
     */
    public interface OnActionListener extends PhoneAccountCard.OnActionListener {
        void onOtherWaysLoginClicked(View view);
    }
}
