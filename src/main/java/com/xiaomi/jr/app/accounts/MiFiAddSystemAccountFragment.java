/*
 * Bottom-sheet dialog that shows the device's system account and lets the user confirm it, switch
 * to a separate sign-in, or cancel. onViewCreated binds the views and fills in the agreement text
 * and the account name; the user name and avatar arrive asynchronously. Each button and a sheet
 * cancel are forwarded to a LoginActionListener. The host activity sets that listener before
 * show(), onActivityCreated re-attaches it from the activity, and onDestroy clears it, after which
 * callbacks are dropped.
 */
package com.xiaomi.jr.app.accounts;

import android.accounts.Account;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.xiaomi.accountsdk.account.data.XiaomiUserCoreInfo;
import com.xiaomi.jr.R;
import com.xiaomi.jr.account.AvatarLoader;
import com.xiaomi.jr.common.utils.AppInfoUtils2;
import com.xiaomi.jr.common.utils.MifiLog;
import com.xiaomi.jr.common.utils.ThreadUtils;
import com.xiaomi.jr.deeplink.DeeplinkUtils;
import com.xiaomi.passport.ui.internal.util.LinkSpanHelper;

public class MiFiAddSystemAccountFragment extends BottomSheetDialogFragment implements View.OnClickListener {

    private static final String LOG_TAG = "AddSystemAccountFragment";

    /**
     * May be null; every call site checks before use.
     */
    private LoginActionListener listener;
    private TextView userNameView;
    private TextView accountNameView;
    private TextView dialogTitleView;
    private CheckBox agreementCheckBox;
    private TextView agreementView;
    /**
     * Stops a reload on every onResume; set back to false when loading yields no icon, so the next
     * resume retries.
     */
    private boolean avatarRequested;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.mifi_account_fg_add_system_login, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        FragmentActivity activity = getActivity();
        if (activity instanceof LoginActionListener) {
            setListener((LoginActionListener) activity);
        }
    }

    @Override
    public void onDestroy() {
        setListener(null);
        super.onDestroy();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (listener != null) {
            listener.onCancel();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);
        return new MifiBottomSheetDialog(getContext(), R.style.PassportTheme_Dialog);
    }

    @Override
    public void onResume() {
        super.onResume();
        loadAvatar();
    }

    private void initViews(View rootView) {
        rootView.findViewById(R.id.system_login_button).setOnClickListener(this);
        rootView.findViewById(R.id.start_signin_button).setOnClickListener(this);
        rootView.findViewById(R.id.cancel_signin_button).setOnClickListener(this);
        userNameView = rootView.findViewById(R.id.system_account_view);
        accountNameView = rootView.findViewById(R.id.system_account_id_view);
        agreementView = rootView.findViewById(R.id.add_account_user_agreement);
        agreementCheckBox = rootView.findViewById(R.id.add_account_user_agreement_checkbox);
        dialogTitleView = rootView.findViewById(R.id.add_account_dialog_title);
        setupAgreementText();
        loadAccountInfo();
    }

    /**
     * Uses requireContext, so it must run while attached; onResume is its only caller. A result
     * arriving after the fragment lost its context is ignored, and a non-null icon is posted
     * through ThreadUtils.post before it becomes the top drawable of userNameView.
     */
    private void loadAvatar() {
        if (!avatarRequested) {
            avatarRequested = true;
            Context base = requireContext();
            Resources resources = base.getResources();
            int iconSize = resources.getDimensionPixelSize(R.dimen.mifi_account_avatar_size);
            AvatarLoader.AvatarCallback avatarCallback = new AvatarLoader.AvatarCallback() {
                @Override
                public void onAvatarLoaded(Drawable icon) {
                    if (getContext() != null) {
                        if (icon != null) {
                            ThreadUtils.post(() -> userNameView.setCompoundDrawables(null, icon, null, null));
                        } else {
                            avatarRequested = false;
                        }
                    }
                }
            };
            AvatarLoader.load(iconSize, avatarCallback);
        }
    }

    /**
     * An empty or missing account name from the system manager makes the sheet ask the listener to
     * cancel. The user name is fetched with a blocking getResult inside
     * ThreadUtils.executeWithCallback and replaces the text only when non-empty; otherwise the
     * view keeps its layout text.
     */
    private void loadAccountInfo() {
        Activity activity = getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        Context context = activity.getApplicationContext();

        Account account = XiaomiAccountHelper.setupManager(context, true).getXiaomiAccount();
        String accountName = null;
        if (account != null) {
            accountName = account.name;
        }
        if (TextUtils.isEmpty(accountName)) {
            MifiLog.warn(LOG_TAG, "WARNING: The system account should not be unavailable.");
            if (listener != null) {
                listener.onCancel();
            }
            return;
        }
        accountNameView.setText(accountName);

        ThreadUtils.executeWithCallback(() -> (XiaomiUserCoreInfo) XiaomiAccountHelper.setupManager(context, true)
                        .getUserInfo(null, null).getResult(),
                info -> {
                    if (info != null && !TextUtils.isEmpty(info.userName)) {
                        String userName = info.userName;
                        userNameView.setText(userName);
                    }
                });
    }

    /**
     * Fills user_agreement_hint_3rd_app with four links in order: the app agreement and privacy
     * pages tagged with the package name and "account_login", then the account privacy and
     * agreement pages tagged with the locale string, e.g. "en_US". LinkSpanHelper turns them into
     * spans whose taps go to DeeplinkUtils.openExternalUrl, and LinkMovementMethod lets those
     * spans receive clicks. getActivity is used without a null check, so this must run while
     * attached.
     */
    public void setupAgreementText() {
        Activity activity = getActivity();

        String packageName = activity.getPackageName();
        // 待展示应用名
        String appName = AppInfoUtils2.getAppName(getActivity());
        String substituteLocale = activity.getResources().getConfiguration().locale.toString();
        String privacyUrl = String.format("https://account.xiaomi.com/about/protocol/privacy?_locale=%s",
                substituteLocale);
        String agreementUrl = String.format("https://account.xiaomi.com/about/protocol/agreement?_locale=%s",
                substituteLocale);
        String jrAgreementUrl = String.format(
                "https://finance.example/uc/s/app_setting/agreements/agreement_latest.html?app=%s&_external=true&from=%s",
                packageName, "account_login");
        String jrPrivacyUrl = String.format(
                "https://finance.example/uc/s/app_setting/agreements/privacy_latest.html?app=%s&_external=true&from=%s",
                packageName, "account_login");

        String text = activity.getString(R.string.user_agreement_hint_3rd_app, jrAgreementUrl, jrPrivacyUrl,
                privacyUrl, agreementUrl);

        agreementView.setMovementMethod(LinkMovementMethod.getInstance());
        agreementView.setText(LinkSpanHelper.adaptLinkStyleAndAction(activity,
                text,
                null,
                false,
                (textView, url) -> {
                    DeeplinkUtils.openExternalUrl(textView.getContext(), url);
                }));
        dialogTitleView.setText(activity.getString(R.string.mifi_account_welcome_dialog_title, appName));
    }

    public void setListener(LoginActionListener listener) {
        this.listener = listener;
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.system_login_button) {
            if (agreementCheckBox.isChecked()) {
                if (listener != null) {
                    listener.onSystemLoginConfirmed();
                }
            } else {
                Context context = requireContext();
                Toast.makeText(context, R.string.mifi_account_error_user_agreement_error,
                        Toast.LENGTH_SHORT).show();
            }
        } else if (id == R.id.start_signin_button) {
            if (listener != null) {
                listener.onStartSignIn();
            }
        } else if (id == R.id.cancel_signin_button) {
            if (listener != null) {
                listener.onCancel();
            }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Implemented by MiFiAddSystemAccountActivity. Each of the three buttons maps to one method,
     * except an unticked agreement, which calls none; onCancel is also used for a sheet cancel and
     * for a missing account name.
     */
    public interface LoginActionListener {
        void onSystemLoginConfirmed();

        void onStartSignIn();
        void onCancel();
    }
}
