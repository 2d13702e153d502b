/*
 * Offers one-tap login or registration with phone accounts found for the device. onActivityCreated
 * reads the source flag and any account list from the arguments. If the list is null or empty, it
 * queries the accounts through a BgTask. updateViews then shows either a progress holder, a
 * fallback to phone-number input, a one-account layout or a two-card layout. A click on a card
 * needs the user agreement accepted first, then starts a login if the account canLogin and a
 * registration otherwise; the callbacks dismiss the loading dialog and either finish with the
 * result or fall back to phone-number input. All pending tasks are cancelled in onDestroyView.
 */
package com.xiaomi.passport.ui.page;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.xiaomi.account.passportsdk.account_sso.R;
import com.xiaomi.accountsdk.account.data.AccountInfo;
import com.xiaomi.passport.accountmanager.XiaomiAccountManager;
import com.xiaomi.passport.callback.LoginPhoneAccountCallback;
import com.xiaomi.passport.callback.RegisterPhoneAccountCallback;
import com.xiaomi.passport.task.BgTask;
import com.xiaomi.passport.ui.data.PhoneAccount;
import com.xiaomi.passport.ui.presenter.PhoneAutoLoginFragmentPresenter;
import com.xiaomi.passport.ui.utils.LoginAndRegisterController;
import com.xiaomi.passport.ui.view.AgreementView;
import com.xiaomi.passport.ui.view.PhoneCard;
import com.xiaomi.passport.ui.view.QueryPhoneAccountViewHolder;
import com.xiaomi.passport.uicontroller.SimpleFutureTask;

import phone.number.PhoneNumberFlags;

import java.util.List;

public class PhoneAccountLoginFragment extends BaseLoginFragment {
    private View mRootView;

    private Button mLoginOtherButton;

    /**
     * Passed to PhoneNumberFlags when querying accounts; it is 0 when the arguments lack
     * "account_phone_number_source_flag".
     */
    private int mAccountPhoneNumberSourceFlag;
    /**
     * Null means the accounts are not known yet, and updateViews then shows the query holder; an
     * empty list sends the user to phone-number input.
     */
    private List<PhoneAccount> mPhoneAccountList;

    /**
     * Rebound on each updateViews to the agreement view of whichever container is visible; it
     * stays null until accounts are first shown.
     */
    private AgreementView mAgreementView;
    private PhoneCard mPhoneAccountCard1;
    private PhoneCard mPhoneAccountCard2;

    private QueryPhoneAccountViewHolder mQueryPhoneAccountViewHolder;

    private BgTask<List<PhoneAccount>> mQueryPhoneAccountTask;
    private SimpleFutureTask<AccountInfo> mLoginPhoneAccountTask;
    private SimpleFutureTask<AccountInfo> mRegisterPhoneAccountTask;

    /**
     * Static, so the runnable holds only the application context and the query inputs, not the
     * fragment.
     */
    private static class QueryPhoneAccountBgRunnable implements BgTask.BgTaskRunnable<List<PhoneAccount>> {
        public final Context appContext;
        public final String sid;
        public final int queryFlag;

        private QueryPhoneAccountBgRunnable(Context appContext, String sid, int queryFlag) {
            this.appContext = appContext;
            this.sid = sid;
            this.queryFlag = queryFlag;
        }

        @Override
        public List<PhoneAccount> run() {
            // The list returned here reaches the success runnable built in queryPhoneAccount,
            // where null means no usable result.
            return PhoneAutoLoginFragmentPresenter.getPhoneAccount(appContext, sid, new PhoneNumberFlags(queryFlag));
        }
    }

    /**
     * The quick-login subclass returns false; updateViews reads this only once the account list is
     * non-null.
     */
    protected boolean canShowSNS() {
        return true;
    }

    private class _LoginPhoneAccountCallback extends LoginPhoneAccountCallback {
        protected _LoginPhoneAccountCallback(Context context) {
            super(context);
        }

        @Override
        public void onLoginFailed(String reason) {
            // Every callback checks isActivityAlive before touching the dialog or the UI, so a
            // result that arrives after the host has gone does nothing here.
            if (isActivityAlive()) {
                mLoginLoadingDialog.dismiss();
            } else {
                return;
            }
            showToast(reason);
        }

        @Override
        public void onLoginSuccess(@NonNull AccountInfo accountInfo) {
            if (isActivityAlive()) {
                mLoginLoadingDialog.dismiss();
            } else {
                return;
            }
            // The pass token is stored before finishWithLoginResult hands the account and the
            // agreement state back to the activity.
            LoginAndRegisterController.storePassToken(PhoneAccountLoginFragment.this.getContext(), accountInfo);
            LoginAndRegisterController.finishWithLoginResult(getActivity(), accountInfo, mLoginAgreementAndPrivacy);
        }

        @Override
        public void onNeedNotification(String serviceId, String notificationUrl) {
            if (isActivityAlive()) {
                mLoginLoadingDialog.dismiss();
            } else {
                return;
            }
            // Only notificationUrl reaches the notification intent; serviceId is ignored.
            Intent intent = XiaomiAccountManager.get(context).getAccountNotificationActivityIntent("passportapi", notificationUrl, null, null);
            context.startActivity(intent);
        }

        @Override
        public void onTicketOrTokenInvalid() {
            // The base handling runs even when the activity is gone; only the navigation to
            // phone-number input depends on it being alive.
            super.onTicketOrTokenInvalid();
            if (!isActivityAlive()) {
                return;
            }
            mLoginUIAction.gotoFragment(LoginFragmentType.INPUT_PHONE_NUMBER, null, true);
        }

        @Override
        public void onTzSignInvalid() {
            super.onTzSignInvalid();
            if (!isActivityAlive()) {
                return;
            }
            mLoginUIAction.gotoFragment(LoginFragmentType.INPUT_PHONE_NUMBER, null, true);
        }
    }

    private class _RegisterPhoneAccountCallback extends RegisterPhoneAccountCallback {
        public _RegisterPhoneAccountCallback(Context context) {
            super(context);
        }

        @Override
        public void onRegisterFailed(String reason) {
            if (isActivityAlive()) {
                mLoginLoadingDialog.dismiss();
            } else {
                return;
            }
            showToast(reason);
        }

        @Override
        public void onRegisterSuccess(AccountInfo accountInfo) {
            if (isActivityAlive()) {
                mLoginLoadingDialog.dismiss();
            } else {
                return;
            }
            LoginAndRegisterController.storePassToken(context, accountInfo);
            LoginAndRegisterController.finishWithLoginResult(getActivity(), accountInfo, mLoginAgreementAndPrivacy);
        }

        @Override
        public void onTokenExpired() {
            // As in the login callback, the base handling runs first, and navigation happens only
            // while the activity is alive.
            super.onTokenExpired();
            if (!isActivityAlive()) {
                return;
            }
            mLoginUIAction.gotoFragment(LoginFragmentType.INPUT_PHONE_NUMBER, null, true);
        }
    }

    /**
     * The field is nulled after cancelling, so a second call does nothing.
     */
    private void cancelQueryAccount() {
        if (mQueryPhoneAccountTask != null) {
            mQueryPhoneAccountTask.cancelAndRelease();
            mQueryPhoneAccountTask = null;
        }
    }

    /**
     * A non-empty list from the arguments skips the query. A null or empty list triggers one. SNS
     * is hidden until updateViews decides from the result.
     */
    private void initSettings() {
        boolean needQueryPhoneAccount = true;
        if (mPhoneAccountList != null) {
            if (!mPhoneAccountList.isEmpty()) {
                needQueryPhoneAccount = false;
            }
        }
        if (needQueryPhoneAccount) {
            queryPhoneAccount();
        }

        mLoginUIAction.showSNSLoginFragment(false);
    }

    private void initVars() {
        Bundle bundle = getFullArguments();
        mAccountPhoneNumberSourceFlag = bundle.getInt("account_phone_number_source_flag", 0);

        // A list the fragment already holds, for example from an earlier query when the view is
        // recreated, wins over the arguments.
        mPhoneAccountList = mPhoneAccountList == null
                ? bundle.getParcelableArrayList("phone_accounts")
                : mPhoneAccountList;
    }

    private void onCardClicked(@NonNull final View view, @NonNull final PhoneAccount phoneAccount) {
        // Without agreement, a dialog is shown instead. Its confirm ticks the agreement and
        // re-enters with the same account, which then passes this check.
        if (!mAgreementView.isUserAgreedProtocol()) {
            showAgreementDialog(mPhoneAccountList.toArray(new PhoneAccount[0]),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mAgreementView.setUserAgreementSelected(true);
                            onCardClicked(v, phoneAccount);
                        }
                    });
            return;
        }

        // canLogin selects login and anything else selects registration. A previous task of the
        // same kind is cancelled first, so only the newest one stays referenced.
        if (phoneAccount.canLogin()) {
            mLoginLoadingDialog.show(R.string.passport_dialog_doing_login);
            if (null != mLoginPhoneAccountTask) {
                mLoginPhoneAccountTask.cancel(true);
            }
            mLoginPhoneAccountTask = LoginAndRegisterController.loginPhoneAccount(getContext(),
                    mSid, phoneAccount, new _LoginPhoneAccountCallback(getContext()));
        } else {
            mLoginLoadingDialog.show(R.string.passport_dialog_doing_register);
            if (null != mRegisterPhoneAccountTask) {
                mRegisterPhoneAccountTask.cancel(true);
            }
            mRegisterPhoneAccountTask = LoginAndRegisterController.registerPhoneAccount(getContext(),
                    mSid, phoneAccount, new _RegisterPhoneAccountCallback(getContext()));
        }
    }

    private void queryPhoneAccount() {
        // Any earlier query is cancelled so that only the latest result reaches updateViews.
        cancelQueryAccount();
        mQueryPhoneAccountTask = new BgTask<>(new QueryPhoneAccountBgRunnable(getContext().getApplicationContext(),
                mSid, mAccountPhoneNumberSourceFlag), new BgTask.SuccessResultRunnable<List<PhoneAccount>>() {
            @Override
            public void run(List<PhoneAccount> phoneAccountList) {
                if (!isActivityAlive()) return;
                if (null == phoneAccountList) {
                    // A null result navigates to phone-number input; the lines below still run
                    // with the null list.
                    mLoginUIAction.gotoFragment(LoginFragmentType.INPUT_PHONE_NUMBER, null, true);
                }
                mPhoneAccountList = phoneAccountList;
                updateViews();
            }
        }, null);
        mQueryPhoneAccountTask.execute();
    }

    private void releaseViews() {
        cancelQueryAccount();
        // Pending queries and login or register tasks are cancelled here, before the base class
        // tears the view down, so their results are not delivered to this view.
        mQueryPhoneAccountViewHolder.release();

        if (mLoginPhoneAccountTask != null) {
            mLoginPhoneAccountTask.cancel(true);
            mLoginPhoneAccountTask = null;
        }

        if (mRegisterPhoneAccountTask != null) {
            mRegisterPhoneAccountTask.cancel(true);
            mRegisterPhoneAccountTask = null;
        }
    }

    private void updateViews() {
        // For example, a null list shows the query holder and an empty list leaves for
        // phone-number input. One account uses the single layout with its own button. Two or more
        // use the double layout, and only entries 0 and 1 get cards, so a third account is not
        // shown.
        if (null == mPhoneAccountList) {
            mQueryPhoneAccountViewHolder.setVisible(true);
        } else {
            mLoginUIAction.showSNSLoginFragment(canShowSNS());

            if (0 == mPhoneAccountList.size()) {
                mLoginUIAction.gotoFragment(LoginFragmentType.INPUT_PHONE_NUMBER, null, true);
            } else {
                mQueryPhoneAccountViewHolder.setVisible(false);

                View singleAccountContainer = mRootView.findViewById(R.id.single_phone_account);
                View multiAccountContainer = mRootView.findViewById(R.id.double_phone_account);
                if (mPhoneAccountList.size() == 1) {
                    singleAccountContainer.setVisibility(View.VISIBLE);
                    multiAccountContainer.setVisibility(View.GONE);

                    mAgreementView = singleAccountContainer.findViewById(R.id.agreement_view_for_single);

                    mPhoneAccountCard1 = singleAccountContainer.findViewById(R.id.phone_account_card);
                    mPhoneAccountCard1.update(mPhoneAccountList.get(0));

                    View loginButton = singleAccountContainer.findViewById(R.id.login_or_register);
                    loginButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onCardClicked(v, mPhoneAccountList.get(0));
                        }
                    });
                } else {
                    singleAccountContainer.setVisibility(View.GONE);
                    multiAccountContainer.setVisibility(View.VISIBLE);

                    mAgreementView = multiAccountContainer.findViewById(R.id.agreement_view_for_double);

                    mPhoneAccountCard1 = multiAccountContainer.findViewById(R.id.phone_account_card_1);
                    mPhoneAccountCard2 = multiAccountContainer.findViewById(R.id.phone_account_card_2);

                    mPhoneAccountCard1.update(mPhoneAccountList.get(0));
                    mPhoneAccountCard1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onCardClicked(v, mPhoneAccountList.get(0));
                        }
                    });

                    mPhoneAccountCard2.update(mPhoneAccountList.get(1));
                    mPhoneAccountCard2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onCardClicked(v, mPhoneAccountList.get(1));
                        }
                    });
                }

                // The agreement text is built from every account in the list, not only the ones
                // shown on cards.
                mAgreementView.updateUserAgreement(mPhoneAccountList.toArray(new PhoneAccount[0]));
                // mNeedShowUserAgreement only hides the view; onCardClicked still reads its agreed
                // state.
                mAgreementView.setVisibility(mNeedShowUserAgreement ? View.VISIBLE : View.GONE);
            }
        }
    }

    protected void initViews(View rootView) {
        mRootView = rootView;

        mQueryPhoneAccountViewHolder = new QueryPhoneAccountViewHolder(rootView.findViewById(R.id.query_phone_account));
        mQueryPhoneAccountViewHolder.setOnActionClickListener(new QueryPhoneAccountViewHolder.OnActionClickListener() {
            @Override
            public void onSkipClicked(View view) {
                // The pending query is cancelled before leaving, so its result cannot redraw this
                // page afterward.
                cancelQueryAccount();
                mLoginUIAction.gotoFragment(LoginFragmentType.INPUT_PHONE_NUMBER, null, true);
            }
        });

        mLoginOtherButton = rootView.findViewById(R.id.login_other);
        mLoginOtherButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the fallback paths, this user-chosen switch passes false as the third
                // argument.
                mLoginUIAction.gotoFragment(LoginFragmentType.INPUT_PHONE_NUMBER, null, false);
            }
        });
    }

    @Override
    public boolean isUserAgreementSelected() {
        // Before any accounts are shown, no agreement view is bound, and that counts as agreed.
        return mAgreementView == null || mAgreementView.isUserAgreedProtocol();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initVars must run first, because initSettings decides from the list it sets. updateViews
        // then draws the passed-in accounts or the query holder while the query runs.
        initVars();
        initSettings();
        updateViews();
    }

    @Override
    public void onCallAgreementConfirm(final View.OnClickListener onAgreeClick) {
        // The dialog is built from the current account list, so this expects accounts to be
        // loaded.
        showAgreementDialog(mPhoneAccountList.toArray(new PhoneAccount[mPhoneAccountList.size()]), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAgreeClick.onClick(v);
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.passport_fragment_phone_account_login, container, false);
        initViews(rootView);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Tasks are released before super so that no callback can reach views being destroyed.
        releaseViews();
        super.onDestroyView();
    }

    @Override
    public void setUserAgreementState(boolean agreed) {
        // Does nothing before accounts are shown, because no agreement view is bound yet.
        if (mAgreementView != null) {
            mAgreementView.setUserAgreementSelected(agreed);
        }
    }
}
