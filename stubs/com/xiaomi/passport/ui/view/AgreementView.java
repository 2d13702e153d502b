package com.xiaomi.passport.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

import com.xiaomi.passport.ui.data.PhoneAccount;

/* Stand-in for the Xiaomi passport (sign-in) SDK class of the same name, which is not served:
 * only the members this project calls. Not the real SDK. */
public class AgreementView extends CheckBox {
    public AgreementView(Context context) {
        super(context);
    }

    public AgreementView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isUserAgreedProtocol() {
        return isChecked();
    }

    public void setUserAgreementSelected(boolean selected) {
        setChecked(selected);
    }

    /** Names the carriers whose terms apply to the given phone accounts. */
    public void updateUserAgreement(PhoneAccount[] phoneAccounts) {
        StringBuilder text = new StringBuilder("I agree to the user agreement and privacy policy");
        for (PhoneAccount account : phoneAccounts) {
            if (account != null && account.certification != null && account.certification.source != null) {
                text.append(", ").append(account.certification.source);
            }
        }
        setText(text);
    }
}
