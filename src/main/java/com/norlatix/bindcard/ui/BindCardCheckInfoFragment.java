/*
 * Collects the identity, card-validity, CVV2 and phone details needed to bind a bank card and
 * passes them to a BindCardCheckInfoPresenter obtained through getPresenter(). The presenter calls
 * showCardInfo, which decides which inputs are visible and attaches the shared listeners. From
 * then on, that visibility decides which fields are validated, saved, restored and focused. The
 * next button runs checkInputs and then submits either the one-click pair (valid date, CVV2) or
 * the full set of checked fields. On every pause the input text is copied into the AutoSave
 * fields, and it is written back on the first resume after a recreation.
 */
package com.norlatix.bindcard.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.norlatix.bindcard.BindCardFailedDialogHelper;
import com.norlatix.bindcard.R;
import com.norlatix.bindcard.model.CertType;
import com.norlatix.bindcard.model.CheckBankCardResult;
import com.norlatix.bindcard.model.FetchBankCardInfoResult;
import com.norlatix.bindcard.presenter.BindCardCheckInfoContract;
import com.norlatix.bindcard.presenter.BindCardCheckInfoContract.CheckInfoPresenter;
import com.norlatix.bindcard.presenter.BindCardCheckInfoContract.CheckInfoView;
import com.norlatix.bindcard.presenter.BindCardCheckInfoPresenter;
import com.norlatix.bindcard.view.BindCardAgreementCheckBox;
import com.norlatix.bindcard.view.CardInfoView;
import com.norlatix.bindcard.view.InputNumberView;
import com.norlatix.bindcard.view.SimCardView;
import com.norlatix.common.autosave.AutoSaveMarkers;
import com.norlatix.common.base.Presenter;
import com.norlatix.common.component.ComponentRegistry;
import com.norlatix.common.component.FontUtils;
import com.norlatix.common.data.CardNumUtils;
import com.norlatix.common.data.CardNumUtils.CardType;
import com.norlatix.common.data.track.TrackingUtils;
import com.norlatix.common.entry.Entry;
import com.norlatix.common.entry.EntryManager;
import com.norlatix.common.ui.pub.BasePaymentProcessFragment;
import com.norlatix.common.ui.pub.CommonActivity;
import com.norlatix.common.ui.pub.NorlatixDialog;
import com.norlatix.common.util.AppUtils;
import com.norlatix.common.util.WalletLogger;
import com.norlatix.counter.component.pub.NorlatixCheckBox;
import com.norlatix.wallet.click.ThrottledClickListener;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.util.List;

public class BindCardCheckInfoFragment extends BasePaymentProcessFragment implements CheckInfoView,
        AutoSaveMarkers {

    private static final String TAG = "BindCardCheckInfoFra";
    /**
     * Set in doCreate and consumed once in doResume, so the saved input is restored only on the
     * first resume after a recreation.
     */
    private boolean isRestored = false;// 是否由系统回收重建
    /**
     * The AutoSave fields are persisted across process recreation by the AutoSaveMarkers
     * mechanism. restoreInput reads the saved* values after recreation.
     */
    @AutoSaveMarkers.AutoSave
    private boolean hasOneClickInfo;

    private TextView cardTypeNameText;
    private View cardTypeSwitchView;
    private TextView nextButton;
    private InputNumberView nameInput;
    private InputNumberView idInput;
    private InputNumberView otherIdInput;
    private InputNumberView validDateInput;
    private InputNumberView cvv2Input;
    private InputNumberView phoneInput;
    private CardInfoView cardInfoView;
    private TextView tailNumText;
    private BindCardAgreementCheckBox agreementCheckBox;
    private TextView nameText;
    private View idContainerView;
    private TextView validDateText;
    private TextView cvv2Text;
    private ScrollView scrollView;
    private SimCardView simCardView;
    private View summaryPhoneView;

    @AutoSaveMarkers.AutoSave
    private String maskedPhone;
    @AutoSaveMarkers.AutoSave
    private String savedName;
    @AutoSaveMarkers.AutoSave
    private String savedId;
    @AutoSaveMarkers.AutoSave
    private String savedOtherId;
    @AutoSaveMarkers.AutoSave
    private String savedCvv2;
    @AutoSaveMarkers.AutoSave
    private String savedValidDate;
    @AutoSaveMarkers.AutoSave
    private String savedPhone;

    /**
     * Shared by every input. Each edit clears the error state, so an error stays visible only
     * until the user types again. Formatted inputs show their FAQ icon only while empty. For the
     * phone field, the SIM number list highlights entries matching the current text.
     */
    private InputNumberView.OnTextChangeListener textChangeListener = (view, editView, charSequence) -> {
        view.setClearVisible(charSequence.length() > 0);
        if (isFormattedInput(view)) {
            view.setFaqVisible(charSequence.length() > 0 ? false : true);
        }
        view.setErrorState(false);
        if (view == phoneInput) {
            simCardView.highlightText(phoneInput.getInputText());
        }
    };

    /**
     * Hides both the keyboard handled by ComponentRegistry and the system soft keyboard for
     * whichever view holds focus; if nothing is focused, it does nothing.
     */
    private void hideSoftKeyboard() {
        View focusedView = getActivity().getWindow().getDecorView().findFocus();
        if (focusedView != null) {
            ComponentRegistry.hideKeyboard(focusedView);
            AppUtils.showSoftKeyboard(focusedView.getContext(), focusedView, false);
        }
    }

    /**
     * Shared focus handler for all inputs. When an input loses focus it hides the soft keyboard
     * and the clear icon, restores the FAQ icon, validates the text through markInvalid, and
     * records the view in lastFocusedView.
     */
    private InputNumberView.OnEditTextFocusChangeListener focusChangeListener =
            (view, editText, hasFocus) -> {
                WalletLogger.debug(TAG, "onEditTextFocusChange hasFocus : " + hasFocus);

                if (hasFocus) {
                    // Name and other-ID take system-keyboard input, so the ComponentRegistry
                    // keyboard left open by the previously blurred input is hidden first.
                    if (view == nameInput || view == otherIdInput) {
                        if (this.lastFocusedView != null) {
                            ComponentRegistry.hideKeyboard(this.lastFocusedView);
                        }
                        // Only when neither the name nor the other-ID input is visible does this
                        // drop focus and hide the system keyboard.
                        if (nameInput.getVisibility() != View.VISIBLE
                                && otherIdInput.getVisibility() != View.VISIBLE) {
                            WalletLogger.debug(TAG, "there's no focused system edit view, hide system "
                                    + "keyboard");
                            // 当前页面没有系统键盘,关闭虚拟键盘
                            editText.clearFocus();
                            AppUtils.showSoftKeyboard(editText.getContext(), editText, false);
                        }
                    }
                    // On focus the clear icon appears only if there is text, and the FAQ icon is
                    // then hidden so the two never show together.
                    if (view.getInputText().length() > 0) {
                        view.setClearVisible(true);
                        view.setFaqVisible(false);
                    }
                } else {
                    AppUtils.showSoftKeyboard(editText.getContext(), editText, false);
                    view.setClearVisible(false);
                    if (isFormattedInput(view)) {
                        view.setFaqVisible(true);
                    }
                    markInvalid(view);
                    lastFocusedView = view;
                }

                // The SIM number list follows the phone field's focus, but only once simCardView
                // has numbers to show.
                if (view == phoneInput && !simCardView.hasNoText()) {
                    setSimCardVisible(phoneInput.hasFocus());
                }
            };

    /**
     * Clearing leaves the error state untouched; it is reset on the next text change.
     */
    private InputNumberView.OnClearClickListener clearClickListener = (view) -> {
        WalletLogger.debug(TAG, "clear clicked");
        view.setInputText("");
        view.setClearVisible(false);
        if (isFormattedInput(view)) {
            view.setFaqVisible(true);
        }
    };

    private InputNumberView.OnFaqClickListener faqClickListener = (title, content) -> {
        WalletLogger.debug(TAG, "faq clicked. title : " + title);
        showFaqDialog(title, content);
    };

    /**
     * Opens the agreement page as an entry with its title and URL; request code -1 means no result
     * is expected.
     */
    private BindCardAgreementCheckBox.AgreementClickListener agreementClickListener = (title, url) -> {
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("url", url);
        EntryManager.getInstance()
                .enterEntry("norlatix.bindCardAgreement", this, url, args, -1);
    };

    /**
     * The button alpha is updated on every change; unchecking additionally shows the reminder
     * toast.
     */
    private NorlatixCheckBox.OnCheckedChangeListener agreementCheckedListener =
            checked -> {
                updateNextButton();
                if (!checked) {
                    showAgreementDialog();
                }
            };

    /**
     * The input that most recently lost focus; read when name or other-ID gains focus.
     */
    private View lastFocusedView;

    @Override
    public void doActivityCreated(Bundle savedInstanceState) {
        super.doActivityCreated(savedInstanceState);
        setTitle("");
    }

    @Override
    public View doInflateView(LayoutInflater inflater, ViewGroup container,
                              Bundle savedInstanceState) {
        // initView must run after every findViewById below, because it uses nextButton,
        // agreementCheckBox, scrollView and simCardView.
        View view = inflater.inflate(R.layout.norlatix_bind_card_check_info, container, false);
        agreementCheckBox = view.findViewById(R.id.acb_check_identity);
        nameText = view.findViewById(R.id.tv_name_check_info);
        validDateText = view.findViewById(R.id.tv_valid_date_check_info);
        cvv2Text = view.findViewById(R.id.tv_cvv2_check_info);
        cardInfoView = view.findViewById(R.id.civ_check_info);
        tailNumText = view.findViewById(R.id.tv_tail_num_check_info);
        nameInput = view.findViewById(R.id.inv_name_check_info);
        idInput = view.findViewById(R.id.inv_id_check_info);
        otherIdInput = view.findViewById(R.id.inv_other_id_check_info);
        validDateInput = view.findViewById(R.id.inv_valid_date_check_info);
        cvv2Input = view.findViewById(R.id.inv_cvv2_check_info);
        phoneInput = view.findViewById(R.id.inv_phone_check_info);
        cardTypeSwitchView = view.findViewById(R.id.ll_num_type_check_info);
        cardTypeNameText = view.findViewById(R.id.tv_type_name_check_info);
        nextButton = view.findViewById(R.id.tv_next_check_info);
        idContainerView = view.findViewById(R.id.rl_id_container_check_info);
        scrollView = view.findViewById(R.id.sv_check_info);
        simCardView = view.findViewById(R.id.scv_check_info);
        summaryPhoneView = view.findViewById(R.id.tv_summary_phone_check_info);

        initView();

        return view;
    }

    @Override
    public Presenter onCreatePresenter() {
        return new BindCardCheckInfoPresenter();
    }

    @Override
    public void doCreate(Bundle savedInstanceState) {
        super.doCreate(savedInstanceState);
        // A non-null savedInstanceState means the fragment is being recreated, not created for the
        // first time.
        isRestored = savedInstanceState != null;
    }

    @Override
    public void doResume() {
        super.doResume();
        // 恢复之前的输入
        if (isRestored) {
            // Reset before restoring so that later resumes, for example after returning from a
            // dialog or a child page, do not overwrite what the user typed since.
            isRestored = false;
            // 重新恢复输入框的内容
            restoreInput();

            // 重新聚焦某一项输入
            focusNextInput();
        }
    }

    @Override
    public void doPause() {
        super.doPause();
        WalletLogger.debug(TAG, "doPause");
        // Inputs are saved on every pause so that the AutoSave fields hold current text if the
        // process is killed.
        saveInput();
    }

    @Override
    public void doDestroy() {
        super.doDestroy();
        WalletLogger.debug(TAG, "doDestroy");
        ComponentRegistry.setCallback(null);
    }

    /**
     * The cert type code "IC" selects idInput and its ID-card formatter; any other code uses the
     * free-text otherIdInput. The presenter's current type must be non-null here.
     */
    private boolean isIdCardType() {
        CertType certType = ((BindCardCheckInfoContract.CheckInfoPresenter) getPresenter()).
                getIdCardType();
        return "IC".equals(certType.getCertType());
    }

    // 当页面因为系统资源回收而重建时,回复之前输入的值.
    private void restoreInput() {
        WalletLogger.debug(TAG, "restore Input");
        // Guarded by the same visibility checks as saveInput, so only fields that were saved are
        // written back; the phone is always restored.
        if (nameInput.getVisibility() == View.VISIBLE) {
            nameInput.setInputText(savedName);
            idInput.setInputText(savedId);
            otherIdInput.setInputText(savedOtherId);
        }
        if (cvv2Input.getVisibility() == View.VISIBLE) {
            cvv2Input.setInputText(savedCvv2);
        }
        if (validDateInput.getVisibility() == View.VISIBLE) {
            validDateInput.setInputText(savedValidDate);
        }

        phoneInput.setInputText(savedPhone);
    }

    private void saveInput() {
        // Hidden inputs are skipped, so their saved* values keep whatever was stored earlier, or
        // null if nothing was.
        if (nameInput.getVisibility() == View.VISIBLE) {
            savedName = nameInput.getInputText();
            savedId = idInput.getInputText();
            savedOtherId = otherIdInput.getInputText();
        }
        if (cvv2Input.getVisibility() == View.VISIBLE) {
            savedCvv2 = cvv2Input.getInputText();
        }
        if (validDateInput.getVisibility() == View.VISIBLE) {
            savedValidDate = validDateInput.getInputText();
        }

        savedPhone = phoneInput.getInputText();
    }

    /**
     * Runs 100 ms after a layout so the keyboard and layout have settled, and returns early if the
     * fragment is detached or the activity is finishing.
     */
    private void scrollToFocusedView() {
        scrollView.postDelayed(() -> {
            if (!isAdded() || getActivity().isFinishing()) {
                return;
            }
            View focusedView = getActivity().getWindow().getDecorView().findFocus();
            if (focusedView == null) {
                return;
            }
            // 计算offset,使nextButton与焦点输入框之间留出足够距离
            int nextButtonOffset = summaryPhoneView.getHeight() + 2 * phoneInput.getHeight();
            int[] focusedLoc = new int[2];
            focusedView.getLocationOnScreen(focusedLoc);
            int[] nextButtonLoc = new int[2];
            nextButton.getLocationOnScreen(nextButtonLoc);
            int offset = nextButtonOffset - (nextButtonLoc[1] - focusedLoc[1]);
            if (offset > 0) {
                scrollView.smoothScrollBy(0, offset);
            }
        }, 100);
    }

    private void initCvv2Input() {
        // Disabling the EditText's own state saving leaves restoreInput as the only path that
        // refills text after recreation, so the two restores cannot conflict. The same is done for
        // every input.
        cvv2Input.getEditText().setSaveEnabled(false);
        cvv2Input.setOnTextChangeListener(textChangeListener);
        cvv2Input.setClearClickListener(clearClickListener);
        cvv2Input.setFormatterType(CardType.TYPE_CVV2);
        cvv2Input.setOnEditTextFocusChangeListener(focusChangeListener);
        cvv2Input.setFaqClickListener(faqClickListener);
    }

    private void initIdInput() {
        idInput.getEditText().setSaveEnabled(false);
        idInput.setOnTextChangeListener(textChangeListener);
        idInput.setClearClickListener(clearClickListener);
        idInput.setFormatterType(CardType.TYPE_ID_CARD);
        idInput.setOnEditTextFocusChangeListener(focusChangeListener);

        otherIdInput.getEditText().setSaveEnabled(false);
        otherIdInput.setOnTextChangeListener(textChangeListener);
        otherIdInput.setClearClickListener(clearClickListener);
        otherIdInput.setOnEditTextFocusChangeListener(focusChangeListener);
        // The card-type switch opens the ID-type chooser; fillOneClickInfo disables it in
        // one-click mode.
        cardTypeSwitchView.setOnClickListener(v -> {
            WalletLogger.debug(TAG, "switch card type clicked");
            showCardTypeDialog();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
    }

    private void initNameInput() {
        nameInput.getEditText().setSaveEnabled(false);
        nameInput.setOnTextChangeListener(textChangeListener);
        nameInput.setOnEditTextFocusChangeListener(focusChangeListener);
        nameInput.setClearClickListener(clearClickListener);
    }

    private void initPhoneInput() {
        phoneInput.getEditText().setSaveEnabled(false);
        phoneInput.setOnTextChangeListener(textChangeListener);
        phoneInput.setClearClickListener(clearClickListener);
        phoneInput.setFormatterType(CardType.TYPE_PHONE);
        phoneInput.setOnEditTextFocusChangeListener(focusChangeListener);
        phoneInput.setFaqClickListener(faqClickListener);
    }

    private void initValidDateInput() {
        validDateInput.getEditText().setSaveEnabled(false);
        validDateInput.setOnTextChangeListener(textChangeListener);
        validDateInput.setClearClickListener(clearClickListener);
        validDateInput.setFormatterType(CardType.TYPE_VALID_DATE);
        validDateInput.setOnEditTextFocusChangeListener(focusChangeListener);
        validDateInput.setFaqClickListener(faqClickListener);
    }

    private void showAgreementDialog() {
        AppUtils.showShortToastRes(getActivity(), R.string.norlatix_agreement_dialog_message);
    }

    /**
     * Keeps the first and last characters and stars the rest: "ABC" becomes "A*C" and "ABCD"
     * becomes "A**D". A two-character name keeps only its first character ("AB" becomes "A*"), and
     * null, empty or one-character names are returned unchanged.
     */
    private String maskName(String name) {
        if (TextUtils.isEmpty(name) || name.length() < 2) {
            return name;
        }
        if (name.length() == 2) {
            return name.charAt(0) + "*";
        }
        StringBuilder builder = new StringBuilder();
        builder.append(name.charAt(0));
        for (int i = 1; i < name.length() - 1; i++) {
            builder.append("*");
        }
        builder.append(name.charAt(name.length() - 1));
        return builder.toString();
    }

    /**
     * Lists the presenter's ID types by name with the current one preselected. Picking a different
     * type updates the presenter and the label, then swaps between idInput and otherIdInput. The
     * hidden input keeps its text. A null list shows nothing.
     */
    private void showCardTypeDialog() {
        List<CertType> currentList =
                ((CheckInfoPresenter) getPresenter()).getIdCardTypes();
        if (currentList == null) {
            return;
        }
        int size = currentList.size();
        String[] items = new String[size];
        for (int i = 0; i < size; ++i) {
            items[i] = currentList.get(i).getName();
        }
        CertType currentType = ((CheckInfoPresenter) getPresenter()).getIdCardType();
        int defaultIndex = 0;
        if (currentType != null) {
            // indexOf returns -1 when the current type is not in the list; the argument below
            // clamps that to the first item.
            defaultIndex = currentList.indexOf(currentType);

        }

        NorlatixDialog.AlertDialogBuilder dialogBuilder =
                new NorlatixDialog.AlertDialogBuilder(getActivity());
        dialogBuilder.setTitle(getResources().getString(R.string.norlatix_bank_card_select_id_type));
        dialogBuilder.setSingleChoiceItems(
                items,
                defaultIndex > 0 ? defaultIndex : 0,
                (dialog, which) -> {
                    dialog.dismiss();
                    CertType newType = currentList.get(which);

                    // This is a reference comparison, so choosing the already-current object does
                    // nothing. Any other choice, even an equal copy, switches the fields.
                    if (newType != currentType) {
                        ((CheckInfoPresenter) getPresenter()).setIdCardType(currentList.get(which));
                        setCardTypeName(newType);
                        if (newType.getCertType().equals("IC")) {
                            otherIdInput.setVisibility(View.INVISIBLE);
                            idInput.setVisibility(View.VISIBLE);
                            idInput.requestInputFocus();
                        } else {
                            // Moving to free-text input hides the ComponentRegistry keyboard that
                            // idInput may have opened.
                            ComponentRegistry.hideKeyboard(idInput);
                            idInput.setVisibility(View.INVISIBLE);
                            otherIdInput.setVisibility(View.VISIBLE);
                            otherIdInput.requestInputFocus();
                        }
                    }
                    SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                }
        );
        Dialog dialog = dialogBuilder.create();
        dialog.show();

    }

    /**
     * Focus priority is name, then valid date, then phone; CVV2 is never focused first.
     */
    private void focusNextInput() {
        if (nameInput.getVisibility() == View.VISIBLE) {
            nameInput.requestInputFocus();
        } else if (validDateInput.getVisibility() == View.VISIBLE) {
            validDateInput.requestInputFocus();
        } else {
            phoneInput.requestInputFocus();
        }
    }

    private void updateNextButton() {
        // Only the look changes: the button stays clickable, and checkInputs enforces the
        // agreement.
        nextButton.setAlpha(agreementCheckBox.isChecked() ? 1.0f : 0.5f);
    }

    private void initView() {
        updateNextButton();
        // ThrottledClickListener keeps rapid taps from sending repeated submissions.
        nextButton.setOnClickListener(new ThrottledClickListener() {
            @Override
            protected void onThrottledClick(View v) {
                WalletLogger.debug(TAG, "next view clicked");
                hideSoftKeyboard();
                if (checkInputs()) {
                    // 获取传递给后台的cvv2和validDate内容
                    String cvv2 = CardNumUtils.getCleanText(cvv2Input.getInputText(),
                                    CardType.TYPE_CVV2);
                    String validDate = CardNumUtils.getCleanText(validDateInput.getInputText(),
                            CardType.TYPE_VALID_DATE);
                    // In one-click mode the identity and phone come from the stored card info, so
                    // only the valid date and CVV2 are sent.
                    if (hasOneClickInfo) {
                        ((CheckInfoPresenter) getPresenter()).submitOneClick(validDate, cvv2);
                    } else {
                        String idCode;
                        if (isIdCardType()) {
                            idCode = CardNumUtils.getCleanText(idInput.getInputText(),
                                    CardType.TYPE_ID_CARD);
                        } else {
                            // Other ID types are sent as typed, without formatter cleaning.
                            idCode = otherIdInput.getInputText();
                        }
                        String name = nameInput.getInputText();
                        String phone = CardNumUtils.getCleanText(phoneInput.getInputText(),
                                CardType.TYPE_PHONE);
                        // Keeps the first three and last four digits of the validated phone:
                        // "12345678901" becomes "123****8901".
                        maskedPhone = phone.substring(0, 3) + "****"
                                + phone.substring(phone.length() - 4);
                        ((CheckInfoPresenter) getPresenter()).submitCheckInfo(name,
                                idCode, validDate, cvv2, phone);
                    }
                }
            }
        });
        agreementCheckBox.setOnCheckedChangeListener(agreementCheckedListener);
        agreementCheckBox.setOnAgreementClickedListener(agreementClickListener);

        // 监听全局布局变化来决定是否滑动
        scrollView.getRootView().getViewTreeObserver().addOnGlobalLayoutListener(
                () -> scrollToFocusedView()
        );

        // Picking a SIM number fills the phone field, moves the cursor to the end and hides the
        // list.
        simCardView.setOnSelectedListener(phone -> {
            phoneInput.setInputText(phone);
            phoneInput.setInputSelection(phoneInput.getInputLength());
            setSimCardVisible(false);
        });
    }

    private void setSimCardVisible(boolean isVisible) {
        simCardView.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Checks run in order: agreement, name and ID (skipped in one-click mode), valid date, CVV2,
     * then phone (skipped in one-click mode). The first failure marks that input as errored and
     * stops, so at most one new error appears per tap.
     */
    private boolean checkInputs() {
        if (!agreementCheckBox.isChecked()) {
            showAgreementDialog();
            return false;
        } else {
            if (nameInput.getVisibility() == View.VISIBLE && !hasOneClickInfo) {
                boolean validInput = validateInput(nameInput);
                if (!validInput) {
                    nameInput.setErrorState(true);
                    return false;
                }
                // 判断身份证类型
                if (isIdCardType()) {
                    validInput = validateInput(idInput);
                    // Unlike the other checks, the ID input's error state is also cleared when it
                    // is valid.
                    idInput.setErrorState(!validInput);

                } else {
                    validInput = validateInput(otherIdInput);
                    otherIdInput.setErrorState(!validInput);
                }
                if (!validInput) {
                    return false;
                }
            }

            // 判断有效期
            if (validDateInput.getVisibility() == View.VISIBLE) {
                boolean validInput = validateInput(validDateInput);
                if (!validInput) {
                    validDateInput.setErrorState(true);
                    return false;
                }
            }

            // 判断cvv2
            if (cvv2Input.getVisibility() == View.VISIBLE) {
                boolean validInput = validateInput(cvv2Input);
                if (!validInput) {
                    cvv2Input.setErrorState(true);
                    return false;
                }
            }

            // 判断手机号
            if (!hasOneClickInfo) {
                boolean validInput = validateInput(phoneInput);
                if (!validInput) {
                    phoneInput.setErrorState(true);
                    return false;
                }
            }

            return true;
        }
    }

    /**
     * These three inputs show a FAQ icon while empty.
     */
    private boolean isFormattedInput(InputNumberView view) {
        return (view == validDateInput) || (view == cvv2Input) || (view == phoneInput);
    }

    /**
     * Empty text always fails and any non-empty name passes. Other-ID has no formatter type, so it
     * passes whenever it is non-empty. For the remaining inputs, the text is cleaned for its type,
     * and fails if nothing remains; otherwise CardNumUtils.isValid decides.
     */
    private boolean validateInput(InputNumberView view) {
        String input = view.getInputText();
        if (TextUtils.isEmpty(input)) {
            return false;
        }
        if (view == nameInput) {
            // 姓名都是可用的,直接返回
            return true;
        } else {
            CardType type = null;
            if (view == idInput) {
                type = CardType.TYPE_ID_CARD;
            } else if (view == phoneInput) {
                type = CardType.TYPE_PHONE;
            } else if (view == validDateInput) {
                type = CardType.TYPE_VALID_DATE;
            } else if (view == cvv2Input) {
                type = CardType.TYPE_CVV2;
            }
            if (type == null) {
                return true;
            }

            String value = CardNumUtils.getCleanText(input, type);
            if (TextUtils.isEmpty(value)) {
                return false;
            }
            return CardNumUtils.isValid(value, type);
        }
    }

    /**
     * Empty inputs are left as they are, so a field the user only tabbed through does not show an
     * error when it loses focus.
     */
    private void markInvalid(InputNumberView inputNumberView) {
        // 输入框未输入过内容,不检查
        if (!TextUtils.isEmpty(inputNumberView.getInputText())) {
            if (!validateInput(inputNumberView)) {
                inputNumberView.setErrorState(true);
            } else {
                inputNumberView.setErrorState(false);
            }
        }
    }

    /**
     * The dialog is built every time but shown only while the fragment is resumed; otherwise it is
     * discarded.
     */
    private void showFaqDialog(String title, String message) {
        Dialog faqDialog = new NorlatixDialog.AlertDialogBuilder(getActivity())
                .setTitle(title)
                .setMessage(message)
                .setNegativeButton(R.string.norlatix_i_know, null)
                .create();
        if (isResumed()) {
            faqDialog.show();
        }
    }

    private void setCardTypeName(CertType certType) {
        cardTypeNameText.setText(certType.getName());
    }

    @Override
    public void finishWithResult(int resultCode, Bundle bundle) {
        // 结束当前页
        WalletLogger.debug(TAG, "returnResult resultCode : " + resultCode);
        // The result is set before finish so the caller receives it.
        setResult(resultCode, bundle);
        finish();
    }

    public void setLoading(boolean loading) {
        WalletLogger.debug(TAG, "show progress : " + loading);
        if (loading) {
            // Shown with a fixed loading message; false dismisses it.
            showProgressDialog(R.string.norlatix_handle_loading);
        } else {
            dismissProgressDialog();
        }
    }

    @Override
    public void setProgress(boolean progress) {
        setLoading(progress);
    }

    /**
     * Opens the password entry with request code 23. It forwards canUseFinger and tradeId, read
     * from session memory storage under this process id. The zero transition removes the switch
     * animation.
     */
    @Override
    public void navigateToPassword(boolean pwdExists) {
        WalletLogger.debug(TAG, "navigateToPassword " + pwdExists);
        Bundle args = new Bundle();
        args.putBoolean("isPassSet", pwdExists);
        args.putString("processId", getProcessId());
        args.putBoolean("canUseFinger",
                getSession().getMemoryStorage().getBoolean(getProcessId(),
                        "canUseFinger"));
        args.putString("tradeId",
                getSession().getMemoryStorage().getString(getProcessId(),
                        "tradeId"));
        EntryManager.getInstance().enterEntry("norlatix.authority", this,
                args, 23);
        getActivity().overridePendingTransition(0, 0);
    }

    /**
     * Only exactly 11-character numbers are masked ("12345678901" becomes "123****8901"); anything
     * else, including null, is returned unchanged.
     */
    private String maskPhone(String phone) {
        if (!TextUtils.isEmpty(phone) && phone.length() == 11) {
            StringBuilder builder = new StringBuilder();
            builder.append(phone.subSequence(0, 3)).append("****").
                    append(phone.substring(phone.length() - 4));
            return builder.toString();
        } else {
            return phone;
        }
    }

    /**
     * Keeps the first six and last four characters; an 18-character ID gets 18 - 6 - 4 = 8 stars.
     * Non-empty input must have at least six characters for the substring calls.
     */
    private String maskIdCard(String idcard) {
        if (TextUtils.isEmpty(idcard)) {
            return idcard;
        }
        StringBuilder builder = new StringBuilder();
        builder.append(idcard.substring(0, 6));
        int starCount = idcard.length() - 6 - 4;
        for (int i = 0; i < starCount; i++) {
            builder.append("*");
        }
        builder.append(idcard.substring(idcard.length() - 4));
        return builder.toString();
    }

    @Override
    public void showSmsCaptcha() {
        WalletLogger.debug(TAG, "navigate to sms check");
        Bundle args = new Bundle();
        // maskedPhone must already be set by the next button or fillOneClickInfo; the SMS page
        // uses request code 24 and is hosted in BindCardActivity.
        args.putString("phoneNumberWithMask", maskedPhone);
        startFragmentForResult(CheckSmsFragment.class, args, 24,
                null, BindCardActivity.class);
    }

    @Override
    public void showIdentityHelp(Entry entry) {
        WalletLogger.debug(TAG, "bind card success, go to web");
        // The help entry opens against the activity with no arguments and request code -1.
        EntryManager.getInstance().enterEntry(entry.mId,
                getActivity(), entry.mUrl, null, -1);
    }

    @Override
    public void showNotice(String noticeMsg) {
        // Confirming continues binding through the presenter and records "confirmBindCard";
        // showing the dialog records its own event.
        Dialog dialog = new NorlatixDialog.AlertDialogBuilder(getActivity())
                .setTitle(getActivity().getResources().getString(R.string.norlatix_honey_tip))
                .setMessage(noticeMsg)
                .setPositiveButton(getString(R.string.norlatix_i_know), (dialog1, which) -> {
                    ((CheckInfoPresenter) getPresenter()).continueBindCard();
                    trackEvent("confirmBindCard");
                    dialog1.dismiss();
                    SensorsDataAutoTrackHelper.trackDialog(dialog1, which);
                }).create();
        dialog.show();
        trackEvent("checkBankCardPromtNotifyDialog");
    }

    @Override
    public void showAgeLimit(String agelimitMsg) {
        WalletLogger.debug(TAG, "show age limited dialog");
        // This dialog cannot be cancelled; the only way out is its button, which has no listener
        // attached.
        Dialog alertDialog = new NorlatixDialog.AlertDialogBuilder(getActivity())
                .setTitle(getResources().getString(R.string.norlatix_bind_card_age_limited_dia_title))
                .setMessage(agelimitMsg)
                .setCancelable(false)
                .setStyle(2)
                .setPositiveButton(getResources().getString(R.string.norlatix_i_know_without_ug_bo), null)
                .create();
        alertDialog.show();
    }

    @Override
    public void showUnionPay(String title, String url) {
        WalletLogger.debug(TAG, "open union-card");
        Bundle args = new Bundle();
        args.putString("chinaUnionPayTitle", title);
        args.putString("chinaUnionPayUrl", url);
        // The card-opening page uses request code 25 and is hosted in CommonActivity.
        startFragmentForResult(OpenChinaUnionCardFragment.class, args,
                25, null, CommonActivity.class);
    }

    /**
     * Called from showCardInfo after visibility is set. Name and ID are filled only when the
     * identity block is visible; they show masked values, editing is disabled and the ID-type
     * switch is turned off. The phone is always filled and read-only.
     */
    private void fillOneClickInfo(FetchBankCardInfoResult oneClickInfo) {
        WalletLogger.debug(TAG, "set input info ");
        // 根据原有信息做填充
        if (nameInput.getVisibility() == View.VISIBLE) {
            nameInput.setInputEnabled(false);
            nameInput.setInputText(maskName(oneClickInfo.mOneClickRealName));
            cardTypeSwitchView.setEnabled(false);
            setCardTypeName(oneClickInfo.mCertType);

            if ("IC".equals(oneClickInfo.mCertType.getCertType())) {
                idInput.setVisibility(View.VISIBLE);
                otherIdInput.setVisibility(View.INVISIBLE);
                idInput.setInputEnabled(false);
                idInput.setInputText(maskIdCard(oneClickInfo.mOneClickIdCard));
            } else {
                idInput.setVisibility(View.INVISIBLE);
                otherIdInput.setVisibility(View.VISIBLE);
                otherIdInput.setInputEnabled(false);
                otherIdInput.setInputText(maskIdCard(oneClickInfo.mOneClickIdCard));
            }
        }
        phoneInput.setInputEnabled(false);
        // The masked phone is kept in maskedPhone as well, so the SMS screen shows the same value.
        maskedPhone = maskPhone(oneClickInfo.mOneClickMobileNo);
        phoneInput.setInputText(maskedPhone);
    }

    @Override
    public void showProcessExpired() {
        showExpiredDialog();
    }

    @Override
    public void showLineNumbers(List<String> phones) {
        simCardView.setPhones(phones);
        // If the phone field is not focused yet, the focus listener shows the list later.
        if (phoneInput.hasFocus()) {
            setSimCardVisible(true);
        }
    }

    @Override
    public void showCardInfo(CheckBankCardResult checkResult, FetchBankCardInfoResult oneClickInfo) {
        // Must be set first: fillOneClickInfo, checkInputs and the next button all read it.
        hasOneClickInfo = oneClickInfo != null;
        // 身份证with姓名
        if (checkResult.mIdentityVisible) {
            nameText.setVisibility(View.VISIBLE);
            nameInput.setVisibility(View.VISIBLE);
            cardTypeSwitchView.setVisibility(View.VISIBLE);
            idContainerView.setVisibility(View.VISIBLE);
            // In one-click mode the name and ID inputs are read-only, so their listeners are not
            // attached.
            if (!hasOneClickInfo) {
                initNameInput();
                initIdInput();
            }
            // The label shows the presenter's current type; in one-click mode fillOneClickInfo
            // then overwrites it with the stored type.
            setCardTypeName(((BindCardCheckInfoContract.CheckInfoPresenter) getPresenter()).getIdCardType());
        }
        if (checkResult.mBankCard.mNeedCvv2) {
            //cvv2输入
            cvv2Text.setVisibility(View.VISIBLE);
            cvv2Input.setVisibility(View.VISIBLE);
            initCvv2Input();
        }
        if (checkResult.mBankCard.mNeedValidPeriod) {
            //有效期输入
            validDateText.setVisibility(View.VISIBLE);
            validDateInput.setVisibility(View.VISIBLE);
            initValidDateInput();
        }

        //手机号输入
        if (hasOneClickInfo) {
            // The phone FAQ is hidden because the one-click phone cannot be edited.
            phoneInput.setFaqVisible(false);
            fillOneClickInfo(oneClickInfo);
        } else {
            initPhoneInput();
        }

        cardInfoView.setBankName(checkResult.mBankCard.mBankName);
        cardInfoView.setCardType(checkResult.mBankCard.mCardTypeName);
        cardInfoView.setIcon(checkResult.mBankCard.mBankIcon);
        tailNumText.setTypeface(FontUtils.getTypeface(getActivity(), FontUtils.FontType.MITYPE.toInt()));
        // Shows only the card's tail, for example "**** 1234".
        tailNumText.setText(String.format("**** %s", checkResult.mBankCard.mCardTailNum));
        agreementCheckBox.setAgreement(false,
                checkResult.mBankCard.isDebitCard(), checkResult.mAgreements);
        // Runs last so the visibility decided above picks the field that gets focus.
        focusNextInput();
    }

    @Override
    public void showFaq(String errDesc, int errCode, Entry faqEntry) {
        WalletLogger.debug(TAG, "showErrorWithFaq errDesc : " + errDesc + " ; errorCode : " + errCode);
        BindCardFailedDialogHelper.showFailedDialog(this,
                getString(R.string.norlatix_bank_card_check_error_title),
                errDesc, errCode, faqEntry);
    }

    private void trackEvent(String eventType) {
        TrackingUtils.recordEvent(eventType);
    }

    @Override
    public void doFragmentResult(int requestCode, int resultCode, Bundle data) {
        super.doFragmentResult(requestCode, resultCode, data);
        // The result is only logged here, after the base class has handled it.
        WalletLogger.debug(TAG, "doFragmentResult " + " requestCode : " + requestCode
                + " ; resultCode : " + resultCode);
    }
}
