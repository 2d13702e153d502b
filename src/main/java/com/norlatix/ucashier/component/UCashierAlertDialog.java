/*
 * Builds and shows a cashier prompt dialog that sits at the bottom of the screen or in its center.
 * Builder setters fill one Params object, and create() hands that object to a new dialog. No view
 * is touched until onCreate, which inflates the built-in layout or installs the custom view, looks
 * up the title, message and two buttons, and calls setupViews to copy Params onto them. Window
 * size, gravity and background are applied last, from the style, width and height in Params. The
 * public methods that touch views need onCreate to have run, because the view fields stay null
 * until then.
 */
package com.norlatix.ucashier.component;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.norlatix.sdk.common.listener.SimpleClickListener;
import com.norlatix.ucashier.R;
import com.norlatix.ucashier.data.ThemeConfig;

/**
 * 底部弹出或居中显示的收银台提示对话框
 */
public class UCashierAlertDialog extends Dialog implements
        DialogInterface {
    /**
     * Style values read by onCreate: STYLE_DEFAULT is rewritten to STYLE_SHEET, and only
     * STYLE_CENTER gets centered gravity and the center background.
     */
    public static final int STYLE_DEFAULT = 0;
    public static final int STYLE_SHEET = 1;
    public static final int STYLE_CENTER = 2;

    private TextView titleView;
    private TextView messageView;
    private UCashierButton negativeButton;
    private UCashierButton positiveButton;

    /**
     * Set by create() through setParams. onCreate and setupViews read it, and onCreate may rewrite
     * its width and style.
     */
    private Params params;

    protected UCashierAlertDialog(Context context) {
        super(context);
    }

    protected UCashierAlertDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    protected UCashierAlertDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * Collects settings into one Params that create() passes to the dialog by reference. Setters
     * called on the same Builder after create() therefore still change that dialog, as long as its
     * onCreate has not yet run.
     */
    public static class Builder {
        private final Params params;
        private final Context context;

        public Builder(Context context) {
            this.context = context;
            this.params = new Params();
        }

        public Builder setMessage(CharSequence message) {
            params.message = message;
            return this;
        }

        public Builder setTitle(CharSequence title) {
            params.title = title;
            return this;
        }


        /**
         * Width in pixels or a WindowManager.LayoutParams constant. onCreate replaces it with
         * MATCH_PARENT for STYLE_DEFAULT and STYLE_CENTER, so it only takes effect for STYLE_SHEET
         * or other style values.
         */
        public Builder setWidth(int width) {
            params.width = width;
            return this;
        }

        public Builder setStyle(int style) {
            params.style = style;
            return this;
        }

        /**
         * The string resource is resolved at once through the Builder's context, so the text is
         * fixed when this is called.
         */
        public Builder setPositiveButton(int id, OnClickListener onClickListener) {
            params.positiveText = context.getText(id);
            params.positiveListener = onClickListener;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            params.cancelable = cancelable;
            return this;
        }

        public Builder setNegativeButton(int id, OnClickListener onClickListener) {
            params.negativeText = context.getText(id);
            params.negativeListener = onClickListener;
            return this;
        }

        public Builder setPositiveButton(CharSequence text, OnClickListener onClickListener) {
            params.positiveText = text;
            params.positiveListener = onClickListener;
            return this;
        }

        public Builder setNegativeButton(CharSequence text, OnClickListener onClickListener) {
            params.negativeText = text;
            params.negativeListener = onClickListener;
            return this;
        }

        public Builder setCanceledOnTouchOutside(boolean cancel) {
            params.touchOutsideCancelable = cancel;
            return this;
        }

        /**
         * Height in pixels or a LayoutParams constant. It defaults to WRAP_CONTENT and is passed
         * unchanged to the window in onCreate.
         */
        public Builder setHeight(int dimension) {
            params.height = dimension;
            return this;
        }

        /**
         * When set, onCreate shows this view instead of the built-in layout, and setupViews skips
         * the message and button binding. Views with the ids alertTitle, message, button1 and
         * button2 inside it are still looked up.
         */
        public Builder setCustomView(View view) {
            params.customView = view;
            return this;
        }

        /**
         * Uses the single-argument constructor, so the dialog gets the context's default dialog
         * theme. The constructors are protected, so outside the package and its subclasses this is
         * the way to get an instance.
         */
        public UCashierAlertDialog create() {
            UCashierAlertDialog alertDialog = new UCashierAlertDialog(context);
            alertDialog.setParams(params);
            return alertDialog;
        }
    }

    private void setParams(Params params) {
        this.params = params;
    }

    /**
     * Called only from onCreate, after the view lookups. The title is hidden when it is null or
     * empty. The message and the buttons are shown only when their text is non-null; otherwise
     * they keep whatever visibility the layout declares.
     */
    private void setupViews() {
        if (titleView != null) {
            if (!TextUtils.isEmpty(params.title)) {
                titleView.setVisibility(View.VISIBLE);
                titleView.setText(params.title);
            } else {
                titleView.setVisibility(View.GONE);
            }
        }
        // With a custom view the message and button fields may be null, so this whole block is
        // skipped for it.
        if (params.customView == null) {
            if (params.message != null) {
                messageView.setVisibility(View.VISIBLE);
                messageView.setText(params.message);
            }

            if (params.touchOutsideCancelable) {
                messageView.setMovementMethod(LinkMovementMethod.getInstance());
                messageView.setHighlightColor(Color.TRANSPARENT);
            }

            if (params.negativeText != null) {
                negativeButton.setVisibility(View.VISIBLE);
                negativeButton.setText(params.negativeText);
                // The listener is copied into a final local so that the click handler uses the
                // listener present when the views were bound.
                final OnClickListener negativeListener = params.negativeListener;
                negativeButton.setOnClickListener(new SimpleClickListener() {
                    @Override
                    protected void doClick(View view) {
                        // Each button calls its listener, if one was set, with BUTTON_NEGATIVE or
                        // BUTTON_POSITIVE, and then always dismisses, so a listener cannot keep
                        // the dialog open.
                        if (negativeListener != null) {
                            negativeListener.onClick(UCashierAlertDialog.this, BUTTON_NEGATIVE);
                        }
                        dismiss();
                    }
                });
            }

            if (params.positiveText != null) {
                positiveButton.setVisibility(View.VISIBLE);
                positiveButton.setText(params.positiveText);
                final OnClickListener positiveListener = params.positiveListener;
                positiveButton.setOnClickListener(new SimpleClickListener() {
                    @Override
                    protected void doClick(View view) {
                        if (positiveListener != null) {
                            positiveListener.onClick(UCashierAlertDialog.this, BUTTON_POSITIVE);
                        }
                        dismiss();
                    }
                });
            }
        }
        // Applied after the views are bound. Params starts with cancelable false, so a Builder
        // that never called setCancelable(true) yields a dialog that neither the back key nor an
        // outside touch can cancel.
        setCancelable(params.cancelable);
        setCanceledOnTouchOutside(params.cancelable);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The no-title feature has to be requested before setContentView; Android throws if a
        // feature is requested after content is added.
        if (getWindow() != null) {
            getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }
        if (params.customView == null) {
            setContentView(R.layout.ucashier_alert_dialog);
        } else {
            setContentView(params.customView);
        }

        titleView = (TextView) findViewById(R.id.alertTitle);
        messageView = (TextView) findViewById(R.id.message);
        // button1 is bound as the negative button and button2 as the positive button.
        negativeButton = (UCashierButton) findViewById(R.id.button1);
        positiveButton = (UCashierButton) findViewById(R.id.button2);
        setupViews();

        // 默认样式按底部弹出处理，底部与居中样式都占满宽度
        if (params.style == UCashierAlertDialog.STYLE_DEFAULT) {
            // Rewriting the style here means the window code below never sees STYLE_DEFAULT. For
            // these two styles, any width set on the Builder is discarded.
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.style = UCashierAlertDialog.STYLE_SHEET;
        } else if (params.style == UCashierAlertDialog.STYLE_CENTER) {
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
        }
        if (getWindow() != null) {
            // For example, STYLE_CENTER with the default height gives a full-width window sized to
            // its content, centered, with the center background. Every other style value,
            // including STYLE_SHEET, ends up at the bottom with the sheet background.
            getWindow().setLayout(params.width, params.height);
            if (params.style == UCashierAlertDialog.STYLE_CENTER) {
                getWindow().setGravity(Gravity.CENTER);
                getWindow().setBackgroundDrawableResource(R.drawable.ucashier_alert_center_dialog_bg);
            } else {
                getWindow().setGravity(Gravity.BOTTOM);
                getWindow().setBackgroundDrawableResource(R.drawable.ucashier_alert_dialog_bg);
            }
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        // Needs onCreate to have run, since titleView is assigned there. With a custom view that
        // has no alertTitle, titleView is null.
        titleView.setText(title);
    }

    /**
     * Returns null before onCreate, or when a custom view has no view with the id message.
     */
    public TextView getMessageView() {
        return messageView;
    }

    public void setMessage(CharSequence msg) {
        messageView.setText(msg);
    }

    /**
     * Only the positive button receives the theme, and only after onCreate has bound it.
     */
    public void setThemeInfo(ThemeConfig themeInfo) {
        positiveButton.setThemeInfo(themeInfo);
    }

    /**
     * Defaults are STYLE_DEFAULT, MATCH_PARENT width and WRAP_CONTENT height. Both cancel flags
     * start false, and the texts, listeners and custom view start null.
     */
    private static class Params {
        private CharSequence title;
        private CharSequence message;
        private boolean cancelable;
        private CharSequence positiveText;
        private OnClickListener positiveListener;
        private CharSequence negativeText;
        private OnClickListener negativeListener;
        private boolean touchOutsideCancelable;
        private int width;
        private int height;
        private int style;
        private View customView;

        Params() {
            this.style = STYLE_DEFAULT;
            this.width = WindowManager.LayoutParams.MATCH_PARENT;
            this.height = WindowManager.LayoutParams.WRAP_CONTENT;
        }
    }
}
