package com.norlatix.common.component;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.DialogFragment;

import com.norlatix.common.ui.pub.NorlatixDialog;

/**
 * A message dialog in a fragment, so it survives while its screen is shown: a title, a message
 * or a view of its own, an agreement line, and up to two buttons.
 */
public class SimpleDialogFragment extends DialogFragment {
    /**
     * These are argument keys that Builder writes and handleArguments reads.
     */
    private static final String ARG_TITLE = "title";
    private static final String ARG_MESSAGE = "message";
    private static final String ARG_STYLE = "style";
    private static final String ARG_CANCELABLE = "cancelable";

    private CharSequence title;
    private CharSequence message;
    private View view;
    private int style;
    private CharSequence agreement;
    private DialogInterface.OnClickListener agreementListener;
    private CharSequence positiveText;
    private int positiveTextId;
    private DialogInterface.OnClickListener positiveListener;
    private CharSequence negativeText;
    private int negativeTextId;
    private DialogInterface.OnClickListener negativeListener;
    private DialogInterface.OnKeyListener keyListener;
    private DialogInterface.OnCancelListener cancelListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The framework restores arguments when the fragment is re-created, so title, message,
        // style and cancelable come back. The view, agreement, buttons and listeners are held in
        // fields only.
        if (getArguments() != null) {
            handleArguments(getArguments());
        }
    }

    /** Reads the texts the builder put in the arguments; true when there were any. */
    protected boolean handleArguments(Bundle arguments) {
        if (arguments == null) {
            return false;
        }
        title = arguments.getCharSequence(ARG_TITLE);
        message = arguments.getCharSequence(ARG_MESSAGE);
        // The style is 0 when the builder set none.
        style = arguments.getInt(ARG_STYLE);
        // The dialog is cancelable unless the builder said otherwise.
        setCancelable(arguments.getBoolean(ARG_CANCELABLE, true));
        return true;
    }

    public void setOnCancelListener(DialogInterface.OnCancelListener listener) {
        cancelListener = listener;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (cancelListener != null) {
            cancelListener.onCancel(dialog);
        }
    }

    public void setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
        positiveText = text;
        positiveListener = listener;
    }

    /**
     * An id set here wins over text from the other setter in onCreateDialog. Pass 0 to let the
     * text be used.
     */
    public void setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
        positiveTextId = textId;
        positiveListener = listener;
    }

    public void setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
        negativeText = text;
        negativeListener = listener;
    }

    public void setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
        negativeTextId = textId;
        negativeListener = listener;
    }

    public void setOnKeyListener(DialogInterface.OnKeyListener listener) {
        keyListener = listener;
        // If the dialog already exists, the listener goes on it now. Otherwise onCreateDialog
        // applies it.
        if (getDialog() != null) {
            getDialog().setOnKeyListener(listener);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // This runs after onCreate, so the fields read from the arguments are set.
        NorlatixDialog.AlertDialogBuilder builder = new NorlatixDialog.AlertDialogBuilder(getActivity())
                .setTitle(title)
                .setMessage(message)
                .setCancelable(isCancelable())
                .setStyle(style);
        if (view != null) {
            builder.setCustomView(view);
        }
        if (agreement != null) {
            builder.setLicense(agreement, agreementListener);
        }
        // An id beats text; with neither set, there is no positive button.
        if (positiveTextId != 0) {
            builder.setPositiveButton(positiveTextId, positiveListener);
        } else if (positiveText != null) {
            builder.setPositiveButton(positiveText, positiveListener);
        }
        // The same rule applies: an id beats text, and with neither there is no negative button.
        if (negativeTextId != 0) {
            builder.setNegativeButton(negativeTextId, negativeListener);
        } else if (negativeText != null) {
            builder.setNegativeButton(negativeText, negativeListener);
        }
        NorlatixDialog dialog = builder.create();
        if (keyListener != null) {
            dialog.setOnKeyListener(keyListener);
        }
        return dialog;
    }

    public static class Builder {
        /**
         * The view, agreement and buttons go straight into the fragment. The texts go into args,
         * which build attaches.
         */
        private final SimpleDialogFragment fragment = new SimpleDialogFragment();
        private final Bundle args = new Bundle();

        /** @param type the kind of dialog; 1 is the message dialog, the only kind there is */
        public Builder(int type) {
        }

        public Builder setTitle(CharSequence title) {
            args.putCharSequence(ARG_TITLE, title);
            return this;
        }

        public Builder setMessage(CharSequence message) {
            args.putCharSequence(ARG_MESSAGE, message);
            return this;
        }

        public Builder setView(View view) {
            fragment.view = view;
            return this;
        }

        public Builder setStyle(int style) {
            args.putInt(ARG_STYLE, style);
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            args.putBoolean(ARG_CANCELABLE, cancelable);
            return this;
        }

        public Builder setAgreement(CharSequence agreement, DialogInterface.OnClickListener listener) {
            fragment.agreement = agreement;
            fragment.agreementListener = listener;
            return this;
        }

        public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
            fragment.setPositiveButton(text, listener);
            return this;
        }

        public Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
            fragment.setNegativeButton(text, listener);
            return this;
        }

        /** The dialog, its texts in its arguments (so subclasses can take them over). */
        public SimpleDialogFragment build() {
            // Call this before showing the fragment; onCreate reads the arguments.
            fragment.setArguments(args);
            return fragment;
        }

        public SimpleDialogFragment create() {
            return build();
        }
    }
}
