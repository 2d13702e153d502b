package com.xiaomi.passport.ui.page;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.xiaomi.passport.ui.data.PhoneAccount;
import com.xiaomi.passport.ui.license.LoginAgreementAndPrivacy;

/* Stand-in for the Xiaomi passport (sign-in) SDK class of the same name, which is not served:
 * only the members this project calls. Not the real SDK. */
public abstract class BaseLoginFragment extends BaseFragment {
    /** What the hosting login page does for its fragments. */
    public interface LoginUIAction {
        void gotoFragment(LoginFragmentType type, Bundle args, boolean addToBackStack);

        void showSNSLoginFragment(boolean show);
    }

    public class LoadingDialog {
        private ProgressDialog dialog;

        public void show(int messageId) {
            dismiss();
            dialog = ProgressDialog.show(getActivity(), null, getString(messageId), true, false);
        }

        public void dismiss() {
            if (dialog != null) {
                dialog.dismiss();
                dialog = null;
            }
        }
    }

    protected String mSid;
    protected boolean mNeedShowUserAgreement;
    protected LoginAgreementAndPrivacy mLoginAgreementAndPrivacy;
    protected LoginUIAction mLoginUIAction;
    protected final LoadingDialog mLoginLoadingDialog = new LoadingDialog();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof LoginUIAction) {
            mLoginUIAction = (LoginUIAction) context;
        }
        Bundle args = getFullArguments();
        mSid = args.getString("service_id", "passportapi");
        mNeedShowUserAgreement = args.getBoolean("need_show_user_agreement", true);
        mLoginAgreementAndPrivacy = args.getParcelable("login_agreement_and_privacy");
    }

    public abstract boolean isUserAgreementSelected();

    public abstract void setUserAgreementState(boolean agreed);

    public void onCallAgreementConfirm(View.OnClickListener onAgreeClick) {
    }

    /** Asks the user to accept the agreements of the phone accounts' carriers before going on. */
    protected void showAgreementDialog(PhoneAccount[] phoneAccounts, final View.OnClickListener onAgree) {
        new AlertDialog.Builder(getActivity())
                .setMessage(android.R.string.dialog_alert_title)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> onAgree.onClick(getView()))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
