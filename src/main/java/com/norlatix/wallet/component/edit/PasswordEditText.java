/*
 * Six-digit password field built on ShortNumberEditText. The constructor fixes the length at six
 * with hidden digits and reads an extended input type, which is handed to any input method that
 * connects through onCreateInputConnection. While the view is attached it sets FLAG_SECURE on the
 * host Activity window, and on detach it clears that flag if the window flags changed in between.
 * Callers learn whether entry is complete through isComplete or PassInputListener, and the digits
 * only leave the view as a double hash from getPassword.
 */
package com.norlatix.wallet.component.edit;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import com.norlatix.common.R;
import com.norlatix.common.data.CryptoUtils;
import com.norlatix.common.util.WalletLogger;

public class PasswordEditText extends ShortNumberEditText {
    private static final String TAG = "PasswordEditText";
    private static final int PASSWORD_LENGTH = 6;

    private int originalWindowFlags;
    /**
     * Read from the Norlatix_SafeEditText styleable and set to 3 when the attribute is absent; it
     * is sent to the IME under the extended_input_type extra key.
     */
    private int extendedInputType;

    private PassInputListener passInputListener;

    public PasswordEditText(Context context) {
        this(context, null);
    }

    public PasswordEditText(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PasswordEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setNumberLength(PASSWORD_LENGTH);
        setNumberVisibility(false);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.Norlatix_SafeEditText);
        extendedInputType = typedArray.getInt(R.styleable.Norlatix_SafeEditText_extendedInputType, 3);
        typedArray.recycle();
    }

    public void clearInput() {
        clearNumbers();
    }

    public boolean isComplete() {
        String text = getNumbers();
        return !TextUtils.isEmpty(text) && (text.length() == PASSWORD_LENGTH);
    }

    public String getPassword() {
        String text = getNumbers();
        // Returns null unless exactly six characters are held; for example, five entered digits
        // give null rather than a partial hash.
        if (TextUtils.isEmpty(text) || text.length() != PASSWORD_LENGTH) {
            return null;
        }
        // ensure all is digit
        for (int i = 0; i < text.length(); i++) {
            // Character.isDigit also accepts digits from non-Latin scripts, so this check admits
            // more than ASCII 0-9.
            if (!Character.isDigit(text.charAt(i))) {
                return null;
            }
        }
        // The hash is applied to the result of hashing the digits, so the raw digits never leave
        // this method.
        return CryptoUtils.hash(CryptoUtils.hash(text));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        if (getContext() instanceof Activity) {
            Window window = ((Activity) getContext()).getWindow();
            // Flags are captured before FLAG_SECURE is added, so that onDetachedFromWindow can
            // tell whether this attach changed the window.
            originalWindowFlags = window.getAttributes().flags;
            window.addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        } else {
            WalletLogger.debug(TAG, "attach context not instance of activity");
        }
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        // A fresh EditorInfo may carry null extras, so a Bundle is created to keep the put below
        // from failing.
        if (outAttrs.extras == null) {
            outAttrs.extras = new Bundle();
        }
        outAttrs.extras.putInt("com.norlatix.input_extra.extended_input_type",
                extendedInputType);

        return super.onCreateInputConnection(outAttrs);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        if (getContext() instanceof Activity) {
            Window window = ((Activity) getContext()).getWindow();
            // The whole flag word is compared. Equal values mean addFlags on attach changed
            // nothing, so FLAG_SECURE was already set and is left alone. Any difference clears
            // FLAG_SECURE.
            if (originalWindowFlags == window.getAttributes().flags) {
                WalletLogger.debug(TAG, "detach do not clear flags");
            } else {
                window.clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
            }
        } else {
            WalletLogger.debug(TAG, "detach context not instance of activity");
        }
    }

    public void setPassInputListener(PassInputListener listener) {
        passInputListener = listener;

        // This replaces any earlier NumberInputListener on the base class. The wrapper reads
        // passInputListener at call time and passes true only when the length is exactly six.
        setInputListener(new NumberInputListener() {
            @Override
            public void onNumberChanged(String number, int length) {
                if (passInputListener != null) {
                    passInputListener.onInputChanged(length == PASSWORD_LENGTH);
                }
            }
        });
    }

    public interface PassInputListener {
        void onInputChanged(boolean inputComplete);
    }
}
