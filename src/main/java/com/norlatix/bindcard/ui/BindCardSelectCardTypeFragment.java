/*
 * Drives the card-type step of binding a bank card: the user picks debit or credit, may enter a
 * name and an ID number, accepts agreements, and submits through the presenter created in
 * onCreatePresenter. The presenter steers this screen through the SelectCardTypeContract.View
 * callbacks: bank display, card types, identity inputs, help action, face authorization, loading
 * state, opening a bank app or H5 page, and finishing. The next button validates the inputs,
 * passes name, ID and card type to the presenter with setIdentity, and may then start the password
 * entry with request code 16. Bind results return as BindCardResult events on the main thread; the
 * fragment registers for them in doCreate and unregisters in doDestroy. The presenter's selected
 * cert type is shared state that decides which of the two ID fields is read and checked.
 */
package com.norlatix.bindcard.ui;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.norlatix.bindcard.R;
import com.norlatix.bindcard.model.CardType;
import com.norlatix.bindcard.model.CertType;
import com.norlatix.bindcard.model.FaceVerifyResult;
import com.norlatix.bindcard.model.SupportBank;
import com.norlatix.bindcard.presenter.BindCardContract;
import com.norlatix.bindcard.presenter.SelectCardTypePresenter;
import com.norlatix.bindcard.presenter.SelectCardTypeContract;
import com.norlatix.bindcard.result.BindCardResult;
import com.norlatix.bindcard.view.BindCardAgreementCheckBox;
import com.norlatix.bindcard.view.CardTypeViewGroup;
import com.norlatix.bindcard.view.InputNumberView;
import com.norlatix.common.autosave.AutoSaveMarkers;
import com.norlatix.common.base.Presenter;
import com.norlatix.common.component.ComponentRegistry;
import com.norlatix.common.component.ProgressDialogFragment;
import com.norlatix.common.data.CardNumUtils;
import com.norlatix.common.data.ImageLoader;
import com.norlatix.common.data.track.TrackingUtils;
import com.norlatix.common.entry.EntryManager;
import com.norlatix.common.eventbus.EventBusUtils;
import com.norlatix.common.util.AppUtils;
import com.norlatix.common.util.PermissionUtils;
import com.norlatix.common.util.WalletLogger;
import com.norlatix.common.ui.pub.BasePaymentProcessFragment;
import com.norlatix.common.ui.pub.NorlatixDialog;
import com.norlatix.counter.component.pub.NorlatixCheckBox;
import com.norlatix.wallet.click.ThrottledClickListener;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.xiaomi.jr.genericverification.GenericVerificationInitializer;
import com.xiaomi.jr.verification.VerificationCallback;
import com.xiaomi.jr.verification.token.VerifyRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import braneto.view.TitleBar;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BindCardSelectCardTypeFragment extends BasePaymentProcessFragment implements SelectCardTypeContract.View,
        AutoSaveMarkers {
    private static final String TAG = "BindCardSelectCardTypeFra";
    /**
     * Shows the clear icon only while the field has text. Every edit also resets the error state,
     * so an error flagged by validateInputs disappears once the user types. It is attached only in
     * showIdentityInputs.
     */
    private InputNumberView.OnTextChangeListener textChangeListener = (ev, text, input) -> {
        if (input.length() > 0) {
            ev.setClearVisible(true);
        } else {
            ev.setClearVisible(false);
        }
        ev.setErrorState(false);
    };
    /**
     * Empties the field and hides its clear icon. The same instance serves all three inputs, and
     * the field to act on arrives as the argument.
     */
    private InputNumberView.OnClearClickListener clearClickListener = new InputNumberView.OnClearClickListener() {
        @Override
        public void onClearClick(InputNumberView ev) {
            WalletLogger.debug(TAG, "clear clicked");
            ev.setInputText("");
            ev.setClearVisible(false);
        }
    };
    /**
     * The steps run in a fixed order: validate, track, send the identity to the presenter, hide
     * the keyboard, then pick a password flow. setIdentity therefore runs before any password
     * entry starts. When no password step is needed, the click only logs after submitting.
     */
    private View.OnClickListener nextClickListener = new ThrottledClickListener() {
        @Override
        protected void onThrottledClick(View v) {
            WalletLogger.debug(TAG, "next button clicked");
            if (!validateInputs()) {
                return;
            }
            trackEvent("partnerBindCardResult", "bindStart_OneClick");
            submitBindCard();
            hideKeyboard();
            // The set-password check runs before the verify-password check. When a password must
            // be set the password flow always opens with isPassSet false.
            if (((SelectCardTypeContract.Presenter) getPresenter()).isSetPassNeeded()) {
                navigateToPassword(false);
            } else if (((SelectCardTypeContract.Presenter) getPresenter()).isVerifyPassNeeded()) {
                navigateToPassword(true);
            } else {
                WalletLogger.debug(TAG, "no need to set/verify pass");
            }
        }
    };
    /**
     * A checked group means the debit card is selected, the same mapping submitBindCard uses. The
     * agreement list is rebuilt on every toggle so the agreements shown match the chosen card
     * type.
     */
    private CardTypeViewGroup.OnCheckedChangeListener cardTypeCheckedListener =
            new CardTypeViewGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(boolean checked) {
            if (checked) {
                // The first argument is always true. The second argument and the method list
                // follow the card type: the debit selection passes getDebitAgreements, and the credit
                // selection passes getCreditAgreements.
                mAgreementCheckBox.setAgreement(true, true,
                        ((SelectCardTypeContract.Presenter) getPresenter()).getDebitAgreements());
            } else {
                mAgreementCheckBox.setAgreement(true, false,
                        ((SelectCardTypeContract.Presenter) getPresenter()).getCreditAgreements());
            }
        }
    };
    /**
     * When focus lands on any input other than mIDInput while the ID field is visible, the
     * keyboard attached to mIDInput is hidden. A field that gains focus shows its clear icon only
     * if it already has text, and a field that loses focus always hides it.
     */
    private InputNumberView.OnEditTextFocusChangeListener focusChangeListener =
            new InputNumberView.OnEditTextFocusChangeListener() {
        @Override
        public void onFocusChange(InputNumberView inputView, View view, boolean hasFocus) {
            WalletLogger.debug(TAG, "onEditTextFocusChange hasFocus : " + hasFocus);
            if (hasFocus){
                if (mIDInput.getVisibility() == View.VISIBLE && inputView != mIDInput) {
                    ComponentRegistry.hideKeyboard(mIDInput);
                }
                if (inputView.getInputText().length() > 0){
                    inputView.setClearVisible(true);
                }
            } else {
                inputView.setClearVisible(false);
            }
        }
    };
    /**
     * Opens the agreement entry with request code -1. The url is passed both as the entry address
     * and inside the bundle, next to the title.
     */
    private BindCardAgreementCheckBox.AgreementClickListener agreementClickListener =
            new BindCardAgreementCheckBox.AgreementClickListener() {
        @Override
        public void onAgreementClicked(String title, String url) {
            Bundle bundle = new Bundle();
            bundle.putString("title", title);
            bundle.putString("url", url);
            EntryManager.getInstance().startEntry("norlatix.bindCardAgreement", BindCardSelectCardTypeFragment.this, url, bundle, -1);
        }
    };
    /**
     * Any change of the agreement box updates the next button's dimming. Unchecking it also shows
     * the agreement reminder.
     */
    private NorlatixCheckBox.OnCheckedChangeListener agreementCheckedListener =
            new NorlatixCheckBox.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(boolean isChecked) {
            updateNextButtonAlpha();
            if (!isChecked){
                showAgreementDialog();
            }
        }
    };
    /**
     * The views below are bound in initViews. mIDInput is read when the selected cert type is "IC"
     * and mOtherIDInput otherwise; showIdTypeDialog swaps which of the two is visible.
     */
    private TitleBar mTitleBar;
    private InputNumberView mNameInput;
    private InputNumberView mIDInput;
    private InputNumberView mOtherIDInput;
    private CardTypeViewGroup mCardTypeViewGroup;
    private TextView mNextButton;
    private ImageView mBankIcon;
    private TextView mBankNameText;
    private ProgressDialogFragment mProgressDialog;
    private View mNameContainer;
    private View mIDContainer;
    private View mNumTypeContainer;
    private TextView mCardTypeNameText;

    /**
     * The cert type returned by the presenter is used without a null check, so a selected cert
     * type must exist when this runs. Callers reach it only while the identity inputs are visible.
     */
    private boolean isIdCardSelected() {
        CertType certType = ((SelectCardTypeContract.Presenter) getPresenter()).getSelectedCertType();
        return "IC".equals(certType.getCertType());
    }

    private BindCardAgreementCheckBox mAgreementCheckBox;

    /**
     * Does nothing unless REORDER_TASKS is granted. When it is, the current task is brought to the
     * front with the home screen behind it, which returns the user to this screen after the bank
     * app.
     */
    private void moveToFront() {
        WalletLogger.debug(TAG, "move to front called");
        if (PermissionUtils.isAllGranted(getActivity(), Manifest.permission.REORDER_TASKS)){
            ActivityManager am = (ActivityManager) getActivity().getSystemService(getActivity().ACTIVITY_SERVICE);
            am.moveTaskToFront(getActivity().getTaskId(), ActivityManager.MOVE_TASK_WITH_HOME);
            WalletLogger.debug(TAG, "move to front success");
        }
    }

    /**
     * An ID-card number is normalized with CardNumUtils before it is sent. Other ID types are sent
     * exactly as typed.
     */
    private void submitBindCard() {
        String name = "";
        String id = "";
        // Name and ID are sent only when the name field is visible, which is after
        // showIdentityInputs has revealed the identity section. Otherwise both are sent as empty
        // strings.
        if (mNameInput.getVisibility() == View.VISIBLE){
            name = mNameInput.getInputText();
            if (isIdCardSelected()) {
                id = CardNumUtils.normalizeCardNumber(mIDInput.getInputText(), CardNumUtils.CardType.TYPE_ID_CARD);
            } else {
                id = mOtherIDInput.getInputText();
            }
        }
        // An unchecked group means credit card. showCardTypes unchecks the group and disables
        // debit when no debit type is supported.
        String cardType = mCardTypeViewGroup.isChecked() ? "DEBIT_CARD" : "CREDIT_CARD";
        ((SelectCardTypeContract.Presenter) getPresenter()).setIdentity(name, id, cardType);
    }

    /**
     * Shows a short toast, not a dialog. It runs both when the agreement box is unchecked and when
     * a submit fails only because the agreements were not accepted.
     */
    private void showAgreementDialog() {
        AppUtils.showShortToastRes(getActivity(), R.string.norlatix_agreement_dialog_message);
    }

    /**
     * Builds the names array in the same order as the cert type list, so the chosen position
     * 'which' maps straight back to a CertType. Without a cert type list no dialog appears.
     */
    private void showIdTypeDialog() {
        final List<CertType> certTypes = ((SelectCardTypeContract.Presenter) getPresenter()).getCertTypes();
        if (certTypes == null) {
            return;
        }
        int size = certTypes.size();
        String[] certTypeNames = new String[size];
        for (int i = 0; i < size; i++) {
            certTypeNames[i] = certTypes.get(i).getName();
        }
        CertType selectedCertType = ((SelectCardTypeContract.Presenter) getPresenter()).getSelectedCertType();
        // indexOf returns -1 when the selected type is not in the list, and the clamp below turns
        // that into 0. For example, with the list [IC, other] and "other" selected, row 1 is
        // preselected; if the selection is absent, row 0 is preselected.
        final int index = (selectedCertType != null ? certTypes.indexOf(selectedCertType) : 0); // selected
        final CertType finalCertType = selectedCertType;

        NorlatixDialog.AlertDialogBuilder alertDialogBuilder = new NorlatixDialog.AlertDialogBuilder(getActivity());
        alertDialogBuilder.setTitle(getResources().getString(R.string.norlatix_bank_card_select_id_type));

        alertDialogBuilder.setSingleChoiceItems(certTypeNames, index > 0 ? index : 0, (dialog, which) -> {
            dialog.dismiss();
            CertType targetCertType = certTypes.get(which);
            // The comparison is by reference. Picking the type that is already selected only
            // closes the dialog and leaves the fields as they are.
            if (targetCertType != finalCertType) {
                ((SelectCardTypeContract.Presenter) getPresenter()).selectCertType(certTypes.get(which));
                mCardTypeNameText.setText(targetCertType.getName());
                if (targetCertType.getCertType().equals("IC")) {
                    // INVISIBLE keeps the hidden field's layout space, so the two ID fields can
                    // swap without the layout shifting. Text in the hidden field is kept.
                    mOtherIDInput.setVisibility(View.INVISIBLE);
                    mIDInput.setVisibility(View.VISIBLE);
                    mIDInput.requestInputFocus();
                } else {
                    ComponentRegistry.hideKeyboard(mIDInput);
                    mIDInput.setVisibility(View.INVISIBLE);
                    mOtherIDInput.setVisibility(View.VISIBLE);
                    mOtherIDInput.requestInputFocus();
                }
            }

            SensorsDataAutoTrackHelper.trackDialog(dialog, which);
        });

        alertDialogBuilder.create().show();
    }

    /**
     * Shows the button at full opacity when the agreements are checked and at 0.5 otherwise. The
     * button stays clickable, and validateInputs is what actually enforces the agreement check.
     */
    private void updateNextButtonAlpha() {
        mNextButton.setAlpha(mAgreementCheckBox.isChecked()? 1f : 0.5f);
    }

    /**
     * canUseFinger and tradeId are read from session data keyed by this process id. The entry
     * starts with request code 16, and the transition animation is suppressed.
     */
    private void navigateToPassword(boolean isPassSet) {
        WalletLogger.debug(TAG, "navigateToPassword " + isPassSet);
        Bundle args = new Bundle();
        args.putBoolean("isPassSet", isPassSet);
        args.putString("processId", getProcessId());
        args.putBoolean("canUseFinger",
                getSession().getData().getBoolean(getProcessId(), "canUseFinger"));
        args.putString("tradeId", getSession().getData().getString(getProcessId(), "tradeId"));
        EntryManager.getInstance().startEntry("norlatix.authority", this, args, 16);
        getActivity().overridePendingTransition(0, 0);
    }


    /**
     * The "reason" extra is added only when reason is non-empty. A null or empty reason records
     * the event with an empty extras map.
     */
    private void trackEvent(String event, String reason) {
        Map<String, String> extras = new HashMap<String, String>();
        if (!TextUtils.isEmpty(reason)) {
            extras.put("reason", reason);
        }
        TrackingUtils.recordEvent(event, extras);
    }

    /**
     * Checks run in order: name, then ID, then agreement, and return at the first failure. Each
     * field that is checked has its error state set. When the identity section is hidden, only the
     * agreement is checked.
     */
    private boolean validateInputs() {
        boolean requireIdAndName = ( mNameInput.getVisibility() == View.VISIBLE ? true : false );
        if (requireIdAndName) {
            boolean nameValid = !TextUtils.isEmpty(mNameInput.getInputText());
            mNameInput.setErrorState(!nameValid);
            if (!nameValid) {
                return false;
            }

            boolean idValid;
            if (isIdCardSelected()) {
                idValid = isIdInputValid(mIDInput);
                mIDInput.setErrorState(!idValid);
            } else {
                idValid = !TextUtils.isEmpty(mOtherIDInput.getInputText());
                mOtherIDInput.setErrorState(!idValid);
            }
            if (!idValid) {
                return false;
            }
        }

        if (!mAgreementCheckBox.isChecked()){
            showAgreementDialog();
            return false;
        }

        return true;
    }

    /**
     * The tracked reason depends on the presenter's isVerified. The screen then returns RESULT_OK
     * with the process id and finishes, which ends the flow for the caller.
     */
    private void onBankAppBindSuccess() {
        WalletLogger.debug(TAG, "handleBankAppBindResult");
        // move to front
        moveToFront();
        // record event
        trackEvent("partnerBindCardResult",
                ((SelectCardTypeContract.Presenter) getPresenter()).isVerified() ? "bindCardSuccess_PayAPP"
                        : "bindCardSuccess_BindAPP");

        AppUtils.showShortToastRes(getActivity(), R.string.norlatix_bind_card_result_prompt);
        Bundle result = new Bundle();
        result.putString("processId", getProcessId());
        setResult(Activity.RESULT_OK, result);
        finish();
    }

    /**
     * Looks up whichever view in the window currently has focus. If no view has focus, nothing is
     * hidden.
     */
    private void hideKeyboard() {
        View view = getActivity().getWindow().getDecorView().findFocus();
        if (view != null) {
            ComponentRegistry.hideKeyboard(view);
            AppUtils.showSoftKeyboard(view.getContext(), view, false);
        }
    }

    /**
     * The returned presenter is what every getPresenter cast in this class relies on being a
     * SelectCardTypeContract.Presenter.
     */
    @Override
    public Presenter onCreatePresenter() {
        return new SelectCardTypePresenter();
    }

    @Override
    public View doInflateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.norlatix_bind_card_select_card_type, container, false);
        initViews(view);
        return view;
    }

    /**
     * Cancels any pending bind callback in the presenter, clears the callback held by
     * ComponentRegistry, and unregisters from the event bus. This pairs with the registration in
     * doCreate, so no BindCardResult reaches a destroyed fragment.
     */
    @Override
    public void doDestroy() {
        super.doDestroy();
        WalletLogger.debug(TAG, "doDestroy");
        ((SelectCardTypeContract.Presenter) getPresenter()).cancelBindCallback();
        ComponentRegistry.setCallback(null);
        EventBusUtils.unregister(this);
    }

    /**
     * Makes the right title button visible and opens the given url with an empty entry id and
     * request code -1. Calling this again replaces the earlier listener.
     */
    @Override
    public void showHelpAction(String url) {
        mTitleBar.setRightButtonVisible(true);
        mTitleBar.setOnRightClickListener(new ThrottledClickListener() {
            @Override
            protected void onThrottledClick(View v) {
                WalletLogger.debug(TAG, "faq clicked");
                EntryManager.getInstance().startEntry("", BindCardSelectCardTypeFragment.this, url, null, -1);
            }
        });
    }

    /**
     * The clickable range is found by searching for authName inside the formatted message. For
     * example, if authName has 6 characters and starts at index 10, the span covers 10 to 16.
     * Tapping the span opens a fixed face-agreement page, and its text is drawn in the blue color
     * resource.
     */
    @Override
    public void showFaceAuthDialog() {
        String authName = getResources().getString(R.string.norlatix_face_auth_agreement);
        String authMsg = getResources().getString(R.string.norlatix_bank_card_select_face_auth_message, authName);
        SpannableString clickMsg = new SpannableString(authMsg);
        int start = authMsg.indexOf(authName);
        int end = authName.length() + start;
        clickMsg.setSpan(new ClickableSpan() {
            @Override
            @SensorsDataInstrumented
            public void onClick(@NonNull View widget) {
                EntryManager.getInstance().startEntry("norlatix.faceAgreement",
                        BindCardSelectCardTypeFragment.this.getActivity(),
                        "https://files.example/agreement/face-info-pro-declare.html",
                        null, -1);
                SensorsDataAutoTrackHelper.trackViewOnClick(widget);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setColor(BindCardSelectCardTypeFragment.this.getResources().getColor(R.color.airstar_color_blue));
            }
        }, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        NorlatixDialog.AlertDialogBuilder alertDialogBuilder = new NorlatixDialog.AlertDialogBuilder(getActivity())
                .setTitle(getResources().getString(R.string.norlatix_bank_card_select_face_auth))
                .setMessage(clickMsg).setCanceledOnTouchOutside(true)
                .setNegativeButton(getResources().getString(R.string.norlatix_bank_card_select_face_auth_cancel), ((dialog, which) -> {
                    // Declining face authorization finishes the whole fragment. Agreeing hands
                    // control to the presenter's requestFaceVerify.
                    finish();

                    SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                }))
                .setPositiveButton(getResources().getString(R.string.norlatix_bank_card_select_face_auth_agree), (((dialog, which) -> {
                    ((SelectCardTypeContract.Presenter) getPresenter()).requestFaceVerify();
                    SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                })))
                .setType(2);
        alertDialogBuilder.create().show();
    }

    /**
     * The action bar is hidden because this layout supplies its own title bar.
     */
    @Override
    public void doActivityCreated(Bundle savedInstanceState) {
        super.doActivityCreated(savedInstanceState);
        hideActionBar();
    }

    /**
     * Registering here, before any bank page or app is opened, makes sure the result events are
     * not missed.
     */
    @Override
    public void doCreate(Bundle savedInstanceState) {
        super.doCreate(savedInstanceState);
        EventBusUtils.register(this);
    }

    /**
     * An Intent's "result" extra supplies the card id, and getStringExtra returns null when that
     * extra is absent.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BindCardResult result) {
        WalletLogger.debug(TAG, "receive event : " + result.getType() + " ; req : " + result.getRequestCode() + " ; res : " + result.getResultCode());
        // Type 2 with request code 17 matches the H5 page started by openBankH5Page. Type 1 with
        // request code 18 is treated as a finished bank-app bind. Other combinations are logged
        // and ignored.
        if (result.getType() == 2 &&
                result.getRequestCode() == 17) {
            Intent data = result.getData();
            if (data != null) {
                WalletLogger.debug(TAG, "h5 one click bind success, start callback");
                String cardId = data.getStringExtra("result");
                ((SelectCardTypeContract.Presenter) getPresenter()).startBindCallback(cardId);
            } else {
                WalletLogger.debug(TAG, "data is null");
            }
        }else if (result.getType() == 1 &&
                result.getRequestCode() == 18) {
                onBankAppBindSuccess();
        }
    }

    /**
     * Links starting with "intent:" are parsed with URI_INTENT_SCHEME so the target and extras
     * written in the link are kept. Any other link becomes an ACTION_VIEW intent.
     * FLAG_ACTIVITY_NEW_TASK starts the bank app in its own task. A parse or start error is only
     * logged, and the user gets no toast in that case.
     */
    @Override
    public void openBankApp(String bankAppUrl) {
        WalletLogger.debug(TAG, "start open bank app");
        if (TextUtils.isEmpty(bankAppUrl)) {
            WalletLogger.debug(TAG, "invalid bank url(app)");
            return;
        }

        Intent intent;
        try {
            if (bankAppUrl.startsWith("intent:")) {
                intent = Intent.parseUri(bankAppUrl, Intent.URI_INTENT_SCHEME);
            } else {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(bankAppUrl));
            }

            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // A link that resolves to one of this app's own screens is refused like an unknown one.
            ComponentName target = intent.resolveActivity(getActivity().getPackageManager());
            if (target == null || getActivity().getPackageName().equals(target.getPackageName())) {
                WalletLogger.debug(TAG, "cannot open url, maybe bank-app not installed or unsupported");
                AppUtils.showShortToast(getActivity(), getString(R.string.norlatix_bind_card_bank_app_unsupported));
            } else {
                startActivity(intent);
                WalletLogger.debug(TAG, "open bank app success");
            }
        } catch (Exception e) {
            WalletLogger.debug(TAG, "open bank app failed : " + e.getMessage(), e);
        }
    }

    /**
     * Reveals the name field, the ID-type switch and the ID container, and sets mIDInput to
     * ID-card formatting. It wires the shared listeners to all three inputs and focuses the name
     * field. The type label is filled from the presenter's selected cert type, which must exist by
     * then. Once the name field is visible, both validateInputs and submitBindCard treat name and
     * ID as required.
     */
    @Override
    public void showIdentityInputs() {
        mNameContainer.setVisibility(View.VISIBLE);
        mNameInput.setVisibility(View.VISIBLE);
        mNumTypeContainer.setVisibility(View.VISIBLE);
        mIDInput.setFormatterType(CardNumUtils.CardType.TYPE_ID_CARD);
        mIDContainer.setVisibility(View.VISIBLE);
        mNameInput.requestInputFocus();
        mNameInput.setOnTextChangeListener(textChangeListener);
        mIDInput.setOnTextChangeListener(textChangeListener);
        mOtherIDInput.setOnTextChangeListener(textChangeListener);
        mNameInput.setClearClickListener(clearClickListener);
        mIDInput.setClearClickListener(clearClickListener);
        mOtherIDInput.setClearClickListener(clearClickListener);
        mNameInput.setOnEditTextFocusChangeListener(focusChangeListener);
        mIDInput.setOnEditTextFocusChangeListener(focusChangeListener);
        mOtherIDInput.setOnEditTextFocusChangeListener(focusChangeListener);
        mCardTypeNameText.setText(((SelectCardTypeContract.Presenter) getPresenter()).getSelectedCertType().getName());
        mNumTypeContainer.setOnClickListener(v -> {
            WalletLogger.debug(TAG, "switch id type clicked");
            showIdTypeDialog();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
    }

    /**
     * Binds views and listeners once per inflation. The last call sets the next button's opacity
     * from the checkbox's starting state.
     */
    private void initViews(View view) {
        mTitleBar = view.findViewById(R.id.title_bar_bind_card);
        // The right title action starts hidden and is shown by showHelpAction.
        mTitleBar.setRightButtonVisible(false);
        mTitleBar.setOnLeftClickListener(new ThrottledClickListener() {
            @Override
            protected void onThrottledClick(View v) {
                WalletLogger.debug(TAG, "back clicked");
                doBackPressed();
            }
        });

        mBankIcon  = view.findViewById(R.id.iv_icon_select_card_type);
        mBankNameText = view.findViewById(R.id.tv_bank_name_select_card_type);

        mCardTypeViewGroup = view.findViewById(R.id.ctvg_select_card_type);
        mCardTypeViewGroup.setOnCheckedChangeListener(cardTypeCheckedListener);

        mNameContainer = view.findViewById(R.id.tv_name_select_card_type);
        mIDContainer = view.findViewById(R.id.rl_id_container_select_card_type);
        mNumTypeContainer = view.findViewById(R.id.ll_num_type_select_card_type);
        mCardTypeNameText = view.findViewById(R.id.tv_type_name_select_card_type);
        mNameInput = view.findViewById(R.id.inv_name_select_card_type);
        mIDInput = view.findViewById(R.id.inv_id_select_card_type);
        mOtherIDInput = view.findViewById(R.id.inv_other_id_select_card_type);

        mAgreementCheckBox = view.findViewById(R.id.acb_select_card_type);
        mAgreementCheckBox.setOnCheckedChangeListener(agreementCheckedListener);
        mAgreementCheckBox.setOnAgreementClickedListener(agreementClickListener);
        mNextButton = view.findViewById(R.id.tv_next_select_card_type);
        mNextButton.setOnClickListener(nextClickListener);
        updateNextButtonAlpha();
    }

    /**
     * Cannot be cancelled by back or outside taps. Its single button has no listener attached, and
     * the fragment stays open after it closes.
     */
    @Override
    public void showAgeLimitDialog(String err) {
        WalletLogger.debug(TAG, "show age limited dialog");
        NorlatixDialog.AlertDialogBuilder alertDialogBuilder = new NorlatixDialog.AlertDialogBuilder(getActivity())
                .setTitle(getResources().getString(R.string.norlatix_bind_card_age_limited_dia_title))
                .setMessage(err).setCancelable(false)
                .setType(2).setPositiveButton(
                        getResources().getString(R.string.norlatix_i_know_without_ug_bo), null);
        alertDialogBuilder.create().show();
    }

    /**
     * Request code 17 is the code onEvent matches, together with type 2, to recognize this page's
     * result.
     */
    @Override
    public void openBankH5Page(String url) {
        WalletLogger.debug(TAG, "start load bank url");
        if (TextUtils.isEmpty(url)) {
            WalletLogger.debug(TAG, "invalid bank url(h5)");
            return;
        }
        EntryManager.getInstance().startEntry("", this, url, null, 17);
    }

    /**
     * The progress dialog is created lazily once and reused, and it cannot be cancelled. It is
     * shown with no delay and dismissed after 300 ms. A hide request before any show does nothing.
     */
    @Override
    public void setLoadingShown(boolean shown) {
        WalletLogger.debug(TAG, "show progress dialog : " + shown);
        if (shown) {
            if (mProgressDialog == null) {
                mProgressDialog = new ProgressDialogFragment.ProgressDialogBuilder()
                        .setMessage(getString(R.string.norlatix_handle_loading)).build();
                mProgressDialog.setCancelable(false);
            }
            mProgressDialog.showDelayed(this, 0);
        } else {
            if (mProgressDialog != null) {
                mProgressDialog.dismissDelayed(300);
            }
        }
    }

    /**
     * Rejects empty input, then input that normalizes to empty, then anything CardNumUtils does
     * not accept as a valid ID-card number.
     */
    private boolean isIdInputValid(InputNumberView inputNumberView) {
        String id = inputNumberView.getInputText();
        if (TextUtils.isEmpty(id)) {
            return false;
        }

        CardNumUtils.CardType cardType = CardNumUtils.CardType.TYPE_ID_CARD;
        id = CardNumUtils.normalizeCardNumber(id, cardType);
        if (TextUtils.isEmpty(id)) {
            return false;
        }

        return CardNumUtils.isValidNumber(id, cardType);
    }

    /**
     * The result code and data are passed through unchanged before the screen finishes.
     */
    @Override
    public void finishWithResult(int resultCode, Bundle data){
        WalletLogger.debug(TAG, "returnResult resultCode : " + resultCode);
        setResult(resultCode, data);
        finish();
    }

    /**
     * The callback is ignored once the fragment is no longer added, so the presenter is not used
     * after detach. A null request is only logged and shows nothing to the user.
     */
    @Override
    public void startFaceVerify(FaceVerifyResult faceVerifyResult) {
        WalletLogger.debug(TAG, "startFaceSDK");
        GenericVerificationInitializer.startVerification(getActivity(), faceVerifyResult.mPass,
                faceVerifyResult.mPartnerId, faceVerifyResult.mData, faceVerifyResult.mSign, null,
                new VerificationCallback<VerifyRequest>() {
                    @Override
                    public void onResult(Context context, VerifyRequest request, String errorMsg) {
                        if (isAdded()) {
                            if (request != null) {
                                ((SelectCardTypeContract.Presenter) getPresenter()).uploadFaceVerifyResult(request);
                            } else {
                                WalletLogger.debug(TAG, "face verify failed ");
                            }
                        }
                    }
                }
        );
    }

    /**
     * The placeholder icon shows while the bank logo loads.
     */
    @Override
    public void showBank(SupportBank bankCardBind) {
        ImageLoader.with(getContext()).load(bankCardBind.getBankLogo())
                .placeholder(R.drawable.norlatix_default_icon).into(mBankIcon);
        // set bank name
        mBankNameText.setText(bankCardBind.getBankName());
    }

    /**
     * Card types are matched by substring. "DEBIT_CARD,CREDIT_CARD" checks debit with both types
     * enabled. "CREDIT_CARD" unchecks the group, which selects credit, and disables debit.
     * "DEBIT_CARD" alone checks debit and disables credit. A description that is not found is set
     * as null.
     */
    @Override
    public void showCardTypes(String cardTypes, String disableReason, ArrayList<CardType> cardTypeDescList) {
        String debitTypeDesc = getTypeDescription("DEBIT_CARD", cardTypeDescList);
        String creditTypeDesc = getTypeDescription("CREDIT_CARD", cardTypeDescList);
        if (!cardTypes.contains("DEBIT_CARD")) {
            mCardTypeViewGroup.setChecked(false);
            mCardTypeViewGroup.setDebitViewEnabled(false);
        } else {
            // default debit card
            mCardTypeViewGroup.setChecked(true);
            if (!cardTypes.contains("CREDIT_CARD")) {
                mCardTypeViewGroup.setCreditViewEnabled(false);
            }
        }
        // bind card type view data
        mCardTypeViewGroup.setDebitText(debitTypeDesc);
        mCardTypeViewGroup.setCreditText(creditTypeDesc);
    }

    /**
     * Returns the description of the first entry whose type matches, or null when no entry
     * matches.
     */
    private String getTypeDescription(String payType, ArrayList<CardType> cardTypeDescList) {
        for (CardType cardType : cardTypeDescList) {
            if (cardType.getCardType().equals(payType)) {
                return cardType.getCardTypeDesc();
            }
        }
        return null;
    }
}
