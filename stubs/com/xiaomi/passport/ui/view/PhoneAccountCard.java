package com.xiaomi.passport.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.xiaomi.passport.ui.data.PhoneAccount;
import com.xiaomi.passport.ui.onetrack.Analytics;

/* Stand-in for the Xiaomi passport (sign-in) SDK class of the same name, which is not served:
 * only the members this project calls. Not the real SDK. */
public class PhoneAccountCard extends TextView {
    public interface OnActionListener {
        void onCardClick(View view, PhoneAccount phoneAccount);
    }

    private PhoneAccount phoneAccount;
    private OnActionListener listener;
    private boolean customUserNameVisible = true;
    private FooterProtocalHolder holder;
    private String clickEvent;

    public PhoneAccountCard(Context context) {
        this(context, null);
    }

    public PhoneAccountCard(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(v -> {
            if (clickEvent != null) {
                Analytics.clickEvent(clickEvent);
            }
            if (listener != null && phoneAccount != null) {
                listener.onCardClick(v, phoneAccount);
            }
        });
    }

    public void setOnActionListener(OnActionListener listener) {
        this.listener = listener;
    }

    public void setUserAvatarPlaceholder(int drawableId) {
        setCompoundDrawablesWithIntrinsicBounds(drawableId, 0, 0, 0);
    }

    public void setCustomUserNameVisible(boolean visible) {
        customUserNameVisible = visible;
    }

    public void setProtocalHolder(FooterProtocalHolder holder) {
        this.holder = holder;
    }

    public void update(PhoneAccount account, String clickEvent) {
        this.phoneAccount = account;
        this.clickEvent = clickEvent;
        PhoneAccount.RegisterUserInfo user = account.registerUserInfo;
        String name = customUserNameVisible && account.canShowUserName() && user.userName != null
                ? user.userName + "  " : "";
        setText(name + (user.phone != null ? user.phone : ""));
    }
}
