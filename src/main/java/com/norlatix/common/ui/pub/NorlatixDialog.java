/*
 * Builds a styled alert dialog in one of three layouts: a scrolling item list, a standard message
 * dialog with an optional license checkbox row, or a view supplied by the caller.
 * AlertDialogBuilder collects every setting into one AlertParams object, and create() hands that
 * object to the dialog. When the dialog is first shown, onCreate picks a layout from the params,
 * looks up views by id, lets updateViews bind text, adapters and click handlers, and then sizes
 * and places the window. Button and item clicks report back through
 * DialogInterface.OnClickListener callbacks.
 */
package com.norlatix.common.ui.pub;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.norlatix.common.R;
import com.norlatix.common.ui.adapter.AlertListAdapter;
import com.norlatix.common.util.MiuiUtils;
import com.norlatix.common.util.AppUtils;
import com.norlatix.common.util.WalletLogger;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class NorlatixDialog extends Dialog implements DialogInterface {
    public static final int MODE_STANDARD = 0;
    public static final int MODE_LIST = 1;
    public static final int MODE_CUSTOM = 2;
    private static final String TAG = "AlertDialog";

    /**
     * Set only by create() through setParams, and read without a null check in onCreate, so a
     * dialog has to come from the builder before show(). The builder keeps the same object, so
     * builder calls made after create() but before the first show still reach the dialog. onCreate
     * also writes width and gravity back into it.
     */
    private AlertParams params;

    /**
     * These four views are looked up in every layout; in a custom view without matching ids they
     * stay null.
     */
    private TextView titleView;
    private TextView messageView;
    private Button negativeButton;
    private Button positiveButton;

    /**
     * The license views are looked up only for the standard message layouts and stay null in list
     * and custom layouts.
     */
    private CheckBox licenseCheck;
    private TextView licenseText;
    private ListView listView;
    private LinearLayout licenseLayout;

    private ListAdapter listAdapter;

    protected NorlatixDialog(Context context) {
        super(context);
    }

    protected NorlatixDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    protected NorlatixDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestFeature has to run before any content is set on the window, which is why it comes
        // ahead of setContentView.
        if (getWindow() != null) {
            getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }
        // Items take priority over a custom view, so a builder given both shows the list layout
        // and never uses the custom view.
        if (params.items != null) {
            if (params.vertical) {
                setContentView(R.layout.norlatix_alert_dialog_list_vertical);
            } else {
                setContentView(R.layout.norlatix_alert_dialog_list);
            }
        } else if (params.customView == null) {
            if (params.vertical) {
                setContentView(R.layout.norlatix_alert_dialog_vertical);
            } else {
                setContentView(R.layout.norlatix_alert_dialog);
            }

            licenseLayout = findViewById(R.id.ll_license);
            licenseCheck = findViewById(R.id.check);
            licenseText = findViewById(R.id.license);
        } else {
            setContentView(params.customView);
        }

        messageView = findViewById(R.id.message);
        titleView = findViewById(R.id.alertTitle);
        negativeButton = findViewById(R.id.button1);
        positiveButton = findViewById(R.id.button2);


        // Only the list layouts are expected to carry this id; elsewhere listView is null and the
        // item branch of updateViews skips it.
        listView = findViewById(R.id.list);

        // Runs after every findViewById above, because binding needs the views already resolved.
        updateViews();

        // The width is read from the dimension resource each time onCreate runs, while the height
        // keeps the builder value, -2 by default.
        params.width = getContext().getResources().getDimensionPixelSize(R.dimen.norlatix_pad_alert_dialog_width);
        // 2: centered, 1: at the bottom
        if (params.gravity == 0) {
            // Gravity 0 means no style was chosen, so tablets get the centered style (2) and other
            // devices the bottom style (1).
            if (MiuiUtils.IS_TABLET) {
                params.gravity = 2;
            } else {
                params.gravity = 1;
            }
        }

        if (getWindow() != null) {
            getWindow().setLayout(params.width, params.height);
            // Only 2 gives the centered placement and its background; 1 or any other value, such
            // as 5, falls through to the bottom placement.
            if (params.gravity == 2) {
                getWindow().setGravity(Gravity.CENTER);
                getWindow().setBackgroundDrawableResource(R.drawable.norlatix_alert_center_dialog_bg);
            } else {
                getWindow().setGravity(Gravity.BOTTOM);
                getWindow().setBackgroundDrawableResource(R.drawable.norlatix_alert_dialog_bg);
            }
        }
    }

    /**
     * Copies each params field into the resolved views and wires the click handlers; onCreate
     * calls it once, after the views are looked up.
     */
    private void updateViews() {
        if (titleView != null) {
            // A null or empty title hides the title row entirely instead of leaving an empty line.
            if (!TextUtils.isEmpty(params.title)) {
                titleView.setVisibility(View.VISIBLE);
                titleView.setText(params.title);
            } else {
                titleView.setVisibility(View.GONE);
            }
        }

        if (params.items != null) {
            if (listView != null) {
                final OnClickListener itemListener = params.itemClickListener;
                // Single choice uses a plain ArrayAdapter on the single-item layout; other lists
                // use AlertListAdapter, which can also recolor item text.
                if (params.singleChoice) {
                    listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                    listAdapter = new ArrayAdapter<>(
                            getContext(),
                            R.layout.norlatix_alert_list_single_item,
                            android.R.id.text1,
                            params.items);
                } else {
                    AlertListAdapter<CharSequence> adapter = new AlertListAdapter<CharSequence>(getContext(),
                            R.layout.norlatix_alert_dialog_list_item,
                            R.id.title,
                            params.items);
                    // itemTextColor is boxed, so null means the builder never set a color and the
                    // adapter keeps its default.
                    if (params.itemTextColor != null) {
                        adapter.setItemTextColor(params.itemTextColor);
                    }
                    listAdapter = adapter;
                }
                listView.setAdapter(listAdapter);
                // An item click calls the listener first and then marks the row checked; it does
                // not dismiss the dialog, so the listener has to do that if needed.
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
                        itemListener.onClick(NorlatixDialog.this, pos);
                        listView.setItemChecked(pos, true);
                        SensorsDataAutoTrackHelper.trackListView(adapterView, view, pos);
                    }
                });

                // checkedItem stays -1 unless setSingleChoiceItems gave an index, so a plain item
                // list starts with nothing checked.
                if (params.checkedItem >= 0) {
                    listView.setItemChecked(params.checkedItem, true);
                }
            }
        } else if (params.customView == null) {
            // With a null message the view keeps whatever visibility the layout gives it.
            if (params.message != null) {
                messageView.setVisibility(View.VISIBLE);
                messageView.setText(params.message);
            }

            // LinkMovementMethod makes clickable spans inside the message respond to taps; a
            // highlight color of 0 is fully transparent, so a tapped link shows no colored box.
            if (params.linkEnabled) {
                messageView.setMovementMethod(LinkMovementMethod.getInstance());
                messageView.setHighlightColor(0);
            }

            // An empty license hides the whole checkbox row; otherwise the row shows text with a
            // clickable span built by buildLicenseText.
            if (TextUtils.isEmpty(params.license)) {
                licenseLayout.setVisibility(View.GONE);
            } else {
                licenseLayout.setVisibility(View.VISIBLE);
                licenseText.setText(buildLicenseText());
                licenseText.setHighlightColor(Color.TRANSPARENT);
                licenseText.setMovementMethod(LinkMovementMethod.getInstance());
            }
        }

        // Each button appears only when its text was set. A click runs the listener, if there is
        // one, and then always dismisses.
        if (params.negativeText != null) {
            negativeButton.setVisibility(View.VISIBLE);
            negativeButton.setText(params.negativeText);

            final OnClickListener negativeListener = params.negativeListener;
            negativeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View view) {
                    if (negativeListener != null) {
                        negativeListener.onClick(NorlatixDialog.this, DialogInterface.BUTTON_NEGATIVE);
                    }
                    dismiss();
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                }
            });
        }

        if (params.positiveText != null) {
            positiveButton.setVisibility(View.VISIBLE);
            positiveButton.setText(params.positiveText);

            final OnClickListener positiveListener = params.positiveListener;
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View view) {
                    // The empty-license test comes first, so layouts where licenseLayout is null
                    // are never touched when no license was set. With a visible, unchecked
                    // license, the click shows a toast and returns: no listener runs and the
                    // dialog stays open.
                    if (!TextUtils.isEmpty(params.license)
                            && licenseLayout.getVisibility() == View.VISIBLE
                            && !licenseCheck.isChecked()) {
                        AppUtils.showShortToast(getContext(), getContext().getResources().getString(R.string.miui_dialog_license_toast));
                        SensorsDataAutoTrackHelper.trackViewOnClick(view);
                        return;
                    }

                    if (positiveListener != null) {
                        positiveListener.onClick(NorlatixDialog.this, DialogInterface.BUTTON_POSITIVE);
                    }
                    dismiss();
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                }
            });
        }

        // One flag drives both the back key and taps outside. AlertParams defaults to false, so
        // the dialog cannot be cancelled unless the builder enables it.
        setCancelable(params.cancelable);
        setCanceledOnTouchOutside(params.cancelable);
    }

    /**
     * Formats the license string resource with the license text, then finds that text in the
     * result. The clickable span starts one character before it and runs to the end; for example,
     * a license at index 11 in a 16-character result gives a span from 10 to 16. A license at
     * index 0, or one that is not found, gives an index below 0, and the plain string comes back
     * with no span.
     */
    private CharSequence buildLicenseText() {
        final String licenseText = getContext()
                .getResources()
                .getString(R.string.miui_dialog_license_text, params.license);
        int licenseIndex = licenseText.indexOf(params.license.toString()) - 1;
        if (licenseIndex < 0) {
            return licenseText;
        }

        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(licenseText);

        // A license tap reports BUTTON_NEUTRAL to the listener and does not dismiss the dialog.
        final OnClickListener licenseListener = params.licenseListener;
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                WalletLogger.debug(TAG, "license clicked");
                if (licenseListener != null) {
                    licenseListener.onClick(NorlatixDialog.this, DialogInterface.BUTTON_NEUTRAL);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }

            // Overriding without calling super drops ClickableSpan's default underline; only the
            // blue color is applied.
            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(getContext().getResources().getColor(R.color.airstar_color_blue));
            }
        };

        spannableStringBuilder.setSpan(clickableSpan, licenseIndex, licenseText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return spannableStringBuilder;
    }

    private void setParams(AlertParams params) {
        this.params = params;
    }

    /**
     * Stays null until onCreate has run, which is the first show().
     */
    public TextView getMessageView() {
        return messageView;
    }

    /**
     * A mutable bag of settings filled by the builder; every field keeps its default until a
     * setter touches it.
     */
    private static class AlertParams {
        private CharSequence title;
        private CharSequence message;
        private CharSequence positiveText;
        private OnClickListener positiveListener;
        private CharSequence negativeText;
        private OnClickListener negativeListener;
        /**
         * 0 means not chosen yet; 1 places the dialog at the bottom and 2 centers it, as onCreate
         * decides.
         */
        private int gravity = 0;
        /**
         * -1 and -2 match ViewGroup.LayoutParams MATCH_PARENT and WRAP_CONTENT, the values
         * Window.setLayout accepts.
         */
        private int width = -1;
        private int height = -2;
        private boolean vertical;
        private Integer itemTextColor;
        private CharSequence license;
        private View customView;
        private CharSequence[] items;
        private boolean singleChoice;
        private int checkedItem = -1;
        private OnClickListener itemClickListener;
        private OnClickListener licenseListener;
        private boolean cancelable;
        private boolean linkEnabled;
    }

    /**
     * Each setter overwrites its fields and returns the builder for chaining. Every create() call
     * returns a new dialog that shares this one params object.
     */
    public static class AlertDialogBuilder {
        private AlertParams params;
        private Context context;

        public AlertDialogBuilder(Context context) {
            this.context = context;
            params = new AlertParams();
        }

        public AlertDialogBuilder setMessage(CharSequence message) {
            params.message = message;
            return this;
        }

        public AlertDialogBuilder setTitle(CharSequence title) {
            params.title = title;
            return this;
        }

        public AlertDialogBuilder setPositiveButton(CharSequence text, OnClickListener onClickListener) {
            params.positiveText = text;
            params.positiveListener = onClickListener;
            return this;
        }

        public AlertDialogBuilder setWidth(int width) {
            params.width = width;
            return this;
        }

        public AlertDialogBuilder setGravity(int gravity) {
            params.gravity = gravity;
            return this;
        }

        public AlertDialogBuilder setCancelable(boolean cancelable) {
            params.cancelable = cancelable;
            return this;
        }

        /**
         * The resource id is resolved at once with getText, which keeps any styling the string
         * resource has.
         */
        public AlertDialogBuilder setNegativeButton(int textId, OnClickListener onClickListener) {
            params.negativeText = context.getText(textId);
            params.negativeListener = onClickListener;
            return this;
        }

        public AlertDialogBuilder setPositiveButton(int textId, OnClickListener onClickListener) {
            params.positiveText = context.getText(textId);
            params.positiveListener = onClickListener;
            return this;
        }

        public AlertDialogBuilder setLinkEnabled(boolean linkEnabled) {
            params.linkEnabled = linkEnabled;
            return this;
        }

        public AlertDialogBuilder setHeight(int height) {
            params.height = height;
            return this;
        }

        public AlertDialogBuilder setCustomView(View view) {
            params.customView = view;
            return this;
        }

        public AlertDialogBuilder setNegativeButton(CharSequence text, OnClickListener onClickListener) {
            params.negativeText = text;
            params.negativeListener = onClickListener;
            return this;
        }

        /**
         * Leaves singleChoice and checkedItem as they were, so an earlier setSingleChoiceItems
         * call still applies to these items.
         */
        public AlertDialogBuilder setItems(CharSequence[] items, OnClickListener onClickListener) {
            params.items = items;
            params.itemClickListener = onClickListener;
            return this;
        }

        public AlertDialogBuilder setItemTextColor(int itemTextColor) {
            params.itemTextColor = itemTextColor;
            return this;
        }

        /**
         * Turns on single-choice mode and preselects checkedItem; pass -1 to start with nothing
         * checked.
         */
        public AlertDialogBuilder setSingleChoiceItems(CharSequence[] items, int checkedItem, OnClickListener onClickListener) {
            params.items = items;
            params.checkedItem = checkedItem;
            params.itemClickListener = onClickListener;
            params.singleChoice = true;
            return this;
        }

        public AlertDialogBuilder setVertical(boolean vertical) {
            params.vertical = vertical;
            return this;
        }

        public AlertDialogBuilder setLicense(CharSequence license, OnClickListener onClickListener) {
            params.license = license;
            params.licenseListener = onClickListener;

            return this;
        }

        public AlertDialogBuilder setView(View view) {
            return setCustomView(view);
        }

        /** 1 shows the dialog at the bottom, 2 centered (the gravity values). */
        public AlertDialogBuilder setStyle(int style) {
            return setGravity(style);
        }

        public AlertDialogBuilder setType(int type) {
            return setGravity(type);
        }

        /** A tap outside closes the dialog, as the back key does. */
        public AlertDialogBuilder setCanceledOnTouchOutside(boolean cancel) {
            return setCancelable(cancel);
        }

        /** The one button of a dialog that only confirms. */
        public AlertDialogBuilder setButton(int textId, OnClickListener onClickListener) {
            return setPositiveButton(textId, onClickListener);
        }

        public AlertDialogBuilder setAgreement(CharSequence agreement, OnClickListener onClickListener) {
            return setLicense(agreement, onClickListener);
        }

        /**
         * Does not show the dialog; the layout is built later, when show() triggers onCreate.
         */
        public NorlatixDialog create() {
            final NorlatixDialog dialog = new NorlatixDialog(context);
            dialog.setParams(params);

            return dialog;
        }
    }
}
