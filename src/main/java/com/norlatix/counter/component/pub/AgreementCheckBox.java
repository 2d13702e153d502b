/*
 * Shows a check box whose label links to one or more agreements and reports which one the user
 * opens. Callers pass agreements through setAgreement or setOneAgreement, which replace the stored
 * list and rebuild the label; an empty list hides the view. With one agreement, the title itself
 * becomes the clickable span. With several, a generic license phrase becomes the span and opens a
 * single-choice dialog listing every title. The dialog takes the cancelable flag and the show and
 * dismiss listeners stored beforehand, and both click paths end in OnAgreementClickedListener with
 * a title and URL.
 */
package com.norlatix.counter.component.pub;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;

import com.norlatix.common.ui.pub.NorlatixDialog;
import com.norlatix.counter.model.Agreement;
import com.norlatix.wallet.platform.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.Collection;

/**
 * 一组协议的Checkbox，点击后显示协议内容
 */
public class AgreementCheckBox extends NorlatixCheckBox {

    /**
     * May be null; both click paths check it before calling.
     */
    private OnAgreementClickedListener agreementClickedListener;

    /**
     * Copies the given items into the list this view owns, so later changes to the caller's
     * collection do not affect the label until this is called again.
     */
    public void setAgreement(Collection<Agreement> agreements) {
        this.agreements.clear();
        this.agreements.addAll(agreements);

        refreshAgreementText();
    }

    private ArrayList<Agreement> agreements = new ArrayList<>();
    /**
     * Read only when the multi-agreement dialog is built, so a change applies from the next click
     * and not to a dialog already showing.
     */
    private boolean cancelable = true;

    /**
     * 设置Dialog是否可取消
     */
    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }

    /**
     * 设置Dialog的监听器
     */
    public void setMultiDialogListener(DialogInterface.OnShowListener showListener, DialogInterface.OnDismissListener dismissListener) {
        // Only stored here; both listeners are attached to each new dialog at click time, so
        // calling this any time before the click is enough.
        this.showListener = showListener;
        this.dismissListener = dismissListener;
    }

    private DialogInterface.OnShowListener showListener;
    private DialogInterface.OnDismissListener dismissListener;

    public void setOnAgreementClickedListener(OnAgreementClickedListener agreementClickedListener) {
        this.agreementClickedListener = agreementClickedListener;
    }

    /**
     * Replaces the list with exactly one item, so the label always takes the single-agreement
     * form.
     */
    public void setOneAgreement(Agreement agreements) {
        this.agreements.clear();
        this.agreements.add(agreements);

        refreshAgreementText();
    }

    public AgreementCheckBox(Context context) {
        this(context, null);
    }

    public AgreementCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);

        // LinkMovementMethod routes taps inside the text to the ClickableSpan set in
        // refreshAgreementText; without it the spans would not receive clicks.
        setMovementMethod(LinkMovementMethod.getInstance());
        // A transparent highlight stops the tapped span from showing a colored background.
        setHighlightColor(getResources().getColor(android.R.color.transparent));

    }

    private void refreshAgreementText() {
        // An empty list hides the whole view, icon included, and leaves the previous text
        // unchanged.
        if(agreements.isEmpty()){
            setVisibility(GONE);
            return;
        }else{
            setVisibility(VISIBLE);
        }

        if (agreements.size() == 1) {

            final String title = agreements.get(0).mTitle;
            String displayTitle;
            if (!TextUtils.isEmpty(title) && !title.contains("\u300a")) {
                displayTitle = "\u300a" + title + "\u300b";
            } else {
                displayTitle = title == null ? "" : title;
            }
            final String url = agreements.get(0).mUrl;
            // The formatted string embeds displayTitle, and the span range comes from searching
            // for it again, so the span covers the first occurrence of that text.
            String agreementWithUrl = getContext().getString(R.string.norlatix_agreement, displayTitle);
            SpannableStringBuilder span = new SpannableStringBuilder(agreementWithUrl);
            int firstIndex = agreementWithUrl.indexOf(displayTitle);
            int endIndex = firstIndex + displayTitle.length();
            span.setSpan(new ClickableSpan() {
                @SensorsDataInstrumented
                @Override
                public void onClick(View widget) {
                    // title and url are captured when the text is built, so later list changes
                    // reach this link only after the text is rebuilt.
                    if (agreementClickedListener != null) {
                        agreementClickedListener.onAgreementClicked(title, url);
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(widget);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    // Only the color is set; super is not called, so the default link underline
                    // from ClickableSpan is not applied.
                    ds.setColor(getResources().getColor(R.color.airstar_color_blue));
                }
            }, firstIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            setText(span);
        } else {
            // With two or more agreements, the clickable part is the generic license text rather
            // than any single title.
            String agreementText = getContext().getString(R.string.norlatix_user_license);
            String agreementWithText = getContext().getString(R.string.norlatix_agreement, agreementText);

            SpannableStringBuilder span = new SpannableStringBuilder(agreementWithText);
            int firstIndex = agreementWithText.indexOf(agreementText);
            int endIndex = firstIndex + agreementText.length();
            span.setSpan(new ClickableSpan() {
                @SensorsDataInstrumented
                @Override
                public void onClick(View widget) {

                    // Titles are read from the list at click time, in list order, so the dialog
                    // shows the current agreements.
                    CharSequence[] items = new CharSequence[agreements.size()];
                    for (int i = 0; i < agreements.size(); ++i) {
                        items[i] = agreements.get(i).mTitle;
                    }
                    NorlatixDialog.AlertDialogBuilder builder = new NorlatixDialog.AlertDialogBuilder(getContext());
                    // A checked index of -1 means nothing is preselected; which indexes into
                    // agreements in the same order as items.
                    builder.setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {
                        @SensorsDataInstrumented
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The chooser closes on the first pick, so the dismiss listener fires
                            // and a second choice cannot be made from the same dialog.
                            dialog.dismiss();

                            Agreement agreement = agreements.get(which);
                            if (agreementClickedListener != null) {
                                agreementClickedListener.onAgreementClicked(agreement.mTitle, agreement.mUrl);
                            }
                            SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                        }
                    });

                    builder.setCancelable(cancelable);

                    Dialog dialog = builder.create();
                    // Listeners from setMultiDialogListener are applied here; if they were never
                    // set, null is passed and none is attached.
                    dialog.setOnShowListener(showListener);
                    dialog.setOnDismissListener(dismissListener);
                    dialog.show();

                    SensorsDataAutoTrackHelper.trackViewOnClick(widget);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setColor(getResources().getColor(R.color.airstar_color_blue));
                }
            }, firstIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            setText(span);

        }
    }

    public interface OnAgreementClickedListener {
        void onAgreementClicked(String title, String url);
    }
}
