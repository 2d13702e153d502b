/*
 * Check box whose label is a license sentence containing the agreement title as a blue clickable
 * span. setAgreement copies the agreements and rebuilds that label, hiding the view when the list
 * is empty. Tapping the title reports the only agreement straight to the listener; with several,
 * it opens a dialog listing their titles, where picking one reports it and the confirm button
 * checks the box. The arrow image toggles the label between two ellipsized lines and unlimited
 * lines, tracked by expanded.
 */
package com.norlatix.bindcard.view;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.norlatix.bindcard.R;
import com.norlatix.common.ui.pub.NorlatixDialog.AlertDialogBuilder;
import com.norlatix.common.util.WalletLogger;
import com.norlatix.counter.component.pub.NorlatixCheckBox;
import com.norlatix.counter.model.Agreement;
import com.norlatix.wallet.click.ThrottledClickListener;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.Collection;

/**
 * 绑卡的协议勾选框控件
 */
public class BindCardAgreementCheckBox extends NorlatixCheckBox {

    private static final String TAG = "BindCardAgreementCheckBox";

    /**
     * Owned list refilled by setAgreement; the span's click handler reads it at tap time, so it
     * uses the agreements set most recently.
     */
    private ArrayList<Agreement> agreements = new ArrayList<>();
    private ImageView arrowView;
    /**
     * Starts false to match the showCollapsed call at the end of initViews.
     */
    private boolean expanded = false;
    private AgreementClickListener agreementClickListener;

    public BindCardAgreementCheckBox(Context context) {
        this(context, null);
    }

    public BindCardAgreementCheckBox(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BindCardAgreementCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.norlatix_bind_card_agreement_check_box;
    }

    private void initViews() {
        // A transparent highlight keeps the tapped span from showing a coloured press background.
        setHighlightColor(getResources().getColor(android.R.color.transparent));

        // Looked up right after the superclass constructor returns, so a view with this id must
        // already be in the hierarchy by then.
        arrowView = findViewById(R.id.iv_arrow_cb);
        arrowView.setOnClickListener(new ThrottledClickListener() {
            @Override
            protected void onThrottledClick(View v) {
                super.onThrottledClick(v);
                // Flips the state first, then applies the matching look.
                expanded = !expanded;
                if (expanded) {
                    showExpanded();
                } else {
                    showCollapsed();
                }
            }
        });

        showCollapsed();
    }

    private void showExpanded() {
        setMaxLines(Integer.MAX_VALUE);
        arrowView.setImageResource(R.drawable.norlatix_agreement_arrow_collapse);
        // The description names the action the next tap performs, here collapsing.
        arrowView.setContentDescription(getResources().getString(R.string.norlatix_bind_card_license_collapse));
    }

    private void showCollapsed() {
        setMaxLines(2);
        // Collapsed shows at most two lines ending in an ellipsis; showExpanded lifts the line
        // limit, so it has no need to clear the ellipsize.
        setEllipsize(TextUtils.TruncateAt.END);
        arrowView.setImageResource(R.drawable.norlatix_agreement_arrow_expand);
        arrowView.setContentDescription(getResources().getString(R.string.norlatix_bind_card_license_expand));
    }

    private void setupAgreementText(boolean isOneClick, boolean isDebitCard) {
        if (agreements.isEmpty()) {
            setVisibility(GONE);
        } else {
            setVisibility(VISIBLE);
            String licenseTitle = getResources().getString(R.string.norlatix_bind_card_license_title);
            // One-click binding uses its own sentence; otherwise the card type picks the debit or
            // credit wording, each formatted with the title.
            String licenseText = isOneClick
                    ? getResources().getString(R.string.norlatix_oneclick_bind_card_license, licenseTitle)
                    : getResources().getString(isDebitCard
                        ? R.string.norlatix_bind_card_license_debit_card
                        : R.string.norlatix_bind_card_license_credit_card,
                    licenseTitle);
            SpannableStringBuilder builder = new SpannableStringBuilder(licenseText);

            // The span covers the first occurrence of the title; the formatted sentence must
            // contain it, or start is -1 and setSpan rejects the range.
            int start = licenseText.indexOf(licenseTitle);
            int end = start + licenseTitle.length();
            builder.setSpan(new ClickableSpan() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View widget) {
                    // A single agreement skips the dialog.
                    if (agreements.size() == 1) {
                        if (agreementClickListener != null) {
                            Agreement agreement = agreements.get(0);
                            agreementClickListener.onAgreementClicked(agreement.mTitle, agreement.mUrl);
                        }
                    } else {
                        CharSequence[] titles = new CharSequence[agreements.size()];
                        for (int i = 0; i < agreements.size(); i++) {
                            String title = agreements.get(i).mTitle;
                            // e.g. a title "Service Terms" is shown as "《Service Terms》"; empty
                            // titles and titles already containing 《 are kept as they are.
                            if (!TextUtils.isEmpty(title) && !title.contains("《")) {
                                title = "《" + title + "》";
                            }
                            titles[i] = title;
                        }
                        AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(getContext());
                        dialogBuilder.setItems(titles, (dialog, which) -> {
                            // titles was filled in the same order as agreements, so the tapped
                            // index selects the matching agreement.
                            Agreement agreement = agreements.get(which);
                            if (agreementClickListener != null) {
                                agreementClickListener.onAgreementClicked(agreement.mTitle, agreement.mUrl);
                            }
                            SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                        });
                        dialogBuilder.setItemTextColor(getResources().getColor(R.color.airstar_color_blue));
                        dialogBuilder.setTitle(getResources().getString(R.string.norlatix_bind_card_license_dialog_title));
                        dialogBuilder.setPositiveButton(getResources().getString(R.string.norlatix_bind_card_license_dialog_btn_confirm),
                                (dialog, which) -> {
                            WalletLogger.debug(TAG, "confirm btn clicked");
                            dialog.dismiss();
                            // Confirming the dialog counts as accepting the agreements, so the box
                            // is checked.
                            setChecked(true);
                            SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                        });
                        dialogBuilder.setCancelable(true);

                        dialogBuilder.create().show();
                    }

                    // Runs after either branch.
                    SensorsDataAutoTrackHelper.trackViewOnClick(widget);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    // Not calling super drops ClickableSpan's default underline and link colour,
                    // leaving the title plain and blue.
                    ds.setColor(getResources().getColor(com.norlatix.wallet.platform.R.color.airstar_color_blue));
                }
            }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            setText(builder);
        }
    }

    public void setAgreement(boolean isOneClick, boolean isDebitCard, Collection<Agreement> agreements) {
        this.agreements.clear();
        // Copies the references, so later changes to the caller's collection do not affect the
        // label or the click handler.
        this.agreements.addAll(agreements);

        setupAgreementText(isOneClick, isDebitCard);
    }

    public void setOnAgreementClickedListener(AgreementClickListener listener) {
        agreementClickListener = listener;
    }

    public interface AgreementClickListener {
        /**
         * Receives the title and URL of the agreement the user picked.
         */
        void onAgreementClicked(String agreementTitle, String agreementUrl);
    }
}
