/*
 * Builds an alert-style dialog from values gathered by chained setters, and fills its views once
 * the dialog creates them. Each setter only stores a field and returns the dialog. onCreate runs
 * when the dialog is first shown and reads those fields to fill in the title, the link-aware
 * message, up to three buttons, an optional custom content view and a progress indicator. Button
 * and list-item clicks call the caller's listener first and then dismiss the dialog. Because the
 * views are filled only in onCreate, configuration set after the first show does not reach the
 * already built views.
 */
package com.xiaomi.passport.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.xiaomi.account.passportsdk.account_sso.R;
import com.xiaomi.accountsdk.account.serverpassthrougherror.data.PassThroughErrorInfo;
import com.xiaomi.accountsdk.utils.UIUtils;
import com.xiaomi.passport.ui.internal.PassportJsbWebViewActivity;
import com.xiaomi.passport.ui.internal.util.LinkSpanHelper;

/**
 * This is {@link android.app.AlertDialog} analog.
 */
public class PassportDialog extends Dialog {
    /**
     * Title text is kept here until onCreate copies it into the title view; a null or empty title
     * hides that view.
     */
    private String mTitle;
    private TextView mTvTitle;
    private String mMessage;
    private TextView mTvMessage;
    private Button mBtnNegative;
    private Button mBtnNeutral;
    private Button mBtnPositive;
    private LinearLayout mBtnGroup;
    private View mBtnLeftSpace;
    private View mBtnRightSpace;
    private boolean mShowLoadingProgress;
    /**
     * Records the items, checked index and listener passed to setList; the visible list itself is
     * built at once and installed as the custom content view.
     */
    private Pair<Pair<String[], Integer>, DialogInterface.OnClickListener> mListConfig;
    /**
     * Each button config pairs a label with an optional click listener; a null config or an empty
     * label leaves that button hidden.
     */
    private Pair<String, View.OnClickListener> mPositiveButtonConfig;
    private Pair<String, View.OnClickListener> mNegativeButtonConfig;
    private Pair<String, View.OnClickListener> mNeutralButtonConfig;
    private FrameLayout mFlContent;
    /**
     * Custom content set by setView or setList; when present, onCreate adds it to the content
     * frame in place of the message.
     */
    private View mContent;

    public PassportDialog(@NonNull Context context) {
        super(context, R.style.Passport_Dialog);
    }

    /**
     * This method is a short cut for creating {@link PassportDialog} object by parameters included in {@link PassThroughErrorInfo}.
     *
     * @return return immediately, will return null if {@link PassThroughErrorInfo#getTips()} is empty
     */
    @Nullable
    public static PassportDialog create(Context context, @NonNull PassThroughErrorInfo errorInfo) {
        // Returns null instead of an empty dialog when there is no tip text to show.
        if (TextUtils.isEmpty(errorInfo.getTips())) {
            return null;
        }
        // The OK button has a null listener, so tapping it only dismisses the dialog.
        return new PassportDialog(context)
                .setMessage(errorInfo.getTips())
                .setTitle(errorInfo.getTitle())
                .setPositiveButton(context.getString(android.R.string.ok), null);
    }

    @Override
    public void dismiss() {
        // Returns early when the dialog is not showing, so a listener that already dismissed the
        // dialog does not cause a second base dismissal when the button handler calls dismiss
        // afterwards.
        if (!isShowing()) {
            return;
        }
        super.dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.passport_layout_dialog);

        mTvTitle = findViewById(R.id.title);
        if (TextUtils.isEmpty(mTitle)) {
            mTvTitle.setVisibility(View.GONE);
        } else {
            mTvTitle.setVisibility(View.VISIBLE);
            mTvTitle.setText(mTitle);
        }

        mTvMessage = findViewById(R.id.message);
        if (TextUtils.isEmpty(mMessage)) {
            mTvMessage.setVisibility(View.GONE);
        } else {
            mTvMessage.setVisibility(View.VISIBLE);
            // The movement method makes the link spans built below respond to taps; each tapped
            // link opens the web activity with that link's data string.
            mTvMessage.setMovementMethod(LinkMovementMethod.getInstance());
            mTvMessage.setText(LinkSpanHelper.adaptLinkStyleAndAction(getContext(), mMessage, null, false,
                    new LinkSpanHelper.OnSpanLinkClickListener() {
                        @Override
                        public void onLinkClicked(View widget, String data) {
                            getContext().startActivity(PassportJsbWebViewActivity.makeIntent(getContext(), data));
                        }
                    }));
        }

        mBtnNegative = findViewById(R.id.negative);
        // A button appears only when it has a config and a non-empty label; its handler runs the
        // caller's listener, if any, then dismisses, then reports the click to analytics.
        if (mNegativeButtonConfig != null && !TextUtils.isEmpty(mNegativeButtonConfig.first)) {
            mBtnNegative.setVisibility(View.VISIBLE);
            mBtnNegative.setText(mNegativeButtonConfig.first);
            mBtnNegative.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View view) {
                    if (mNegativeButtonConfig.second != null) {
                        mNegativeButtonConfig.second.onClick(view);
                    }
                    dismiss();
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                }
            });
        } else {
            mBtnNegative.setVisibility(View.GONE);
        }

        mBtnNeutral = findViewById(R.id.neutral);
        if (mNeutralButtonConfig != null && !TextUtils.isEmpty(mNeutralButtonConfig.first)) {
            mBtnNeutral.setVisibility(View.VISIBLE);
            mBtnNeutral.setText(mNeutralButtonConfig.first);
            mBtnNeutral.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View view) {
                    if (mNeutralButtonConfig.second != null) {
                        mNeutralButtonConfig.second.onClick(view);
                    }
                    dismiss();
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                }
            });
        } else {
            mBtnNeutral.setVisibility(View.GONE);
        }

        mBtnPositive = findViewById(R.id.positive);
        if (mPositiveButtonConfig != null && !TextUtils.isEmpty(mPositiveButtonConfig.first)) {
            mBtnPositive.setVisibility(View.VISIBLE);
            mBtnPositive.setText(mPositiveButtonConfig.first);
            mBtnPositive.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View view) {
                    if (mPositiveButtonConfig.second != null) {
                        mPositiveButtonConfig.second.onClick(view);
                    }
                    dismiss();
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                }
            });
        } else {
            mBtnPositive.setVisibility(View.GONE);
        }

        mBtnGroup = findViewById(R.id.button_group);
        mBtnLeftSpace = findViewById(R.id.space_left);
        mBtnRightSpace = findViewById(R.id.space_right);

        // When all three buttons are visible, the group keeps the orientation declared in the
        // layout; every other combination is forced horizontal below.
        boolean isVerticalGroup = mBtnNegative.getVisibility() == View.VISIBLE
                && mBtnNeutral.getVisibility() == View.VISIBLE
                && mBtnPositive.getVisibility() == View.VISIBLE;

        if (!isVerticalGroup) {
            mBtnGroup.setOrientation(LinearLayout.HORIZONTAL);
            // The 32dp top padding is added only when at least one button shows, so a dialog
            // without buttons gets no extra gap above the group.
            if (mBtnNegative.getVisibility() == View.VISIBLE
                    || mBtnNeutral.getVisibility() == View.VISIBLE
                    || mBtnPositive.getVisibility() == View.VISIBLE) {
                mBtnGroup.setPadding(mBtnGroup.getPaddingLeft(),
                        (int) UIUtils.dp2px(32, getContext()),
                        mBtnGroup.getPaddingRight(),
                        mBtnGroup.getPaddingBottom());
            }
        }

        if (!isVerticalGroup) {
            boolean isLeftShouldBeVisible;
            boolean isRightShouldBeVisible;
            // Spacers sit between buttons. Negative plus positive alone turns both spacers on;
            // neutral plus positive turns left off and right on; negative plus neutral turns left
            // on and right off; a single button turns both off.
            if (mBtnNegative.getVisibility() == View.VISIBLE
                    && mBtnNeutral.getVisibility() == View.GONE
                    && mBtnPositive.getVisibility() == View.VISIBLE) {
                isLeftShouldBeVisible = isRightShouldBeVisible = true;
            } else {
                // Checking != GONE is the same as checking VISIBLE here, because each button above
                // was set to exactly one of those two values.
                isLeftShouldBeVisible = mBtnNegative.getVisibility() != View.GONE
                        && mBtnNeutral.getVisibility() != View.GONE;
                isRightShouldBeVisible = mBtnNeutral.getVisibility() != View.GONE
                        && mBtnPositive.getVisibility() != View.GONE;
            }
            mBtnLeftSpace.setVisibility(isLeftShouldBeVisible ? View.VISIBLE : View.GONE);
            mBtnRightSpace.setVisibility(isRightShouldBeVisible ? View.VISIBLE : View.GONE);
        }

        mFlContent = findViewById(R.id.content);
        // A custom view hides the message; without one, the message view is made visible here even
        // if it was hidden above for an empty message.
        if (mContent != null) {
            mFlContent.addView(mContent);
            mTvMessage.setVisibility(View.GONE);
        } else {
            mTvMessage.setVisibility(View.VISIBLE);
        }

        findViewById(R.id.progress).setVisibility(mShowLoadingProgress ? View.VISIBLE : View.GONE);
    }

    /**
     * Set a list of items to be displayed in the dialog as the content. You will be notified of
     * the selected item via the supplied listener. Clicking on an item in the list dismisses
     * the dialog.
     *
     * @param items    The list to display.
     * @param checkedItem specifies which item is shown as selected. If -1 no items are selected.
     * @param listener notified when an item on the list is clicked
     * @return this dialog, for chaining
     */
    public PassportDialog setList(String[] items, int checkedItem, final DialogInterface.OnClickListener listener) {
        mListConfig = new Pair<>(new Pair<>((items), checkedItem), listener);

        LinearLayout listContent = new LinearLayout(getContext());
        listContent.setOrientation(LinearLayout.VERTICAL);
        listContent.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        for (int i = 0; i < items.length; i++) {
            // Passing listContent as the root attaches the inflated row, so getChildAt(i) finds
            // the row just added as long as each item layout adds exactly one child. A checkedItem
            // of -1, or any index outside the array, matches no row, so every row then uses the
            // unselected layout.
            View.inflate(getContext(), i == checkedItem
                    ? R.layout.passport_layout_dialog_list_item_selected
                    : R.layout.passport_layout_dialog_list_item_unselected, listContent);
            View itemView = listContent.getChildAt(i);
            final int finalI = i;
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View view) {
                    // The listener receives this dialog and the row's index before the dialog is
                    // dismissed; finalI gives the click handler a fixed copy of the loop index.
                    listener.onClick(PassportDialog.this, finalI);
                    dismiss();
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                }
            });
            ((TextView) itemView.findViewById(R.id.text)).setText(items[i]);
        }
        // Installing the list as the custom view means onCreate will hide the message in favour of
        // the list.
        setView(listContent);
        return this;
    }

    public PassportDialog setLoadingProgressVisible(boolean shouldVisible) {
        mShowLoadingProgress = shouldVisible;
        return this;
    }

    /**
     * Set the message to display. When a link is encountered, it will start an activity for target
     * with a predefined standard behavior.
     */
    public PassportDialog setMessage(String message) {
        // The text is only stored here; link styling and the link click handling are applied in
        // onCreate.
        mMessage = message;
        return this;
    }

    public PassportDialog setNegativeButton(String text, View.OnClickListener listener) {
        mNegativeButtonConfig = new Pair<>(text, listener);
        return this;
    }

    public PassportDialog setNeutralButton(String text, View.OnClickListener listener) {
        mNeutralButtonConfig = new Pair<>(text, listener);
        return this;
    }

    public PassportDialog setPositiveButton(String text, View.OnClickListener listener) {
        mPositiveButtonConfig = new Pair<>(text, listener);
        return this;
    }

    /**
     * Set {@code title} and return itself.
     */
    public PassportDialog setTitle(String title) {
        mTitle = title;
        return this;
    }

    /**
     * Set custom content view.
     * @param view content shown in place of the message
     */
    public PassportDialog setView(View view) {
        mContent = view;
        return this;
    }

    @Override
    public void show() {
        super.show();
        Window dialogWindow = getWindow();
        // The window layout is set after the base show on every call, so the dialog fills the
        // available width and sizes its height to its content.
        dialogWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void setTitle(@Nullable CharSequence title) {
        // Delegates to the String overload, so the title is kept for this dialog's own title view
        // and not for the platform title; toString requires the argument to be non-null.
        setTitle(title.toString());
    }

    @Override
    public void setTitle(int title) {
        // The resource id is resolved to a string and then follows the same path as a String
        // title.
        setTitle(getContext().getString(title));
    }

    /**
     * Shows the dialog with the given string resource as its message.
     */
    public void show(int message) {
        // The message field is read only in onCreate, so this changes the shown text only when
        // this call leads to the dialog's first creation.
        mMessage = getContext().getString(message);
        show();
    }
}
