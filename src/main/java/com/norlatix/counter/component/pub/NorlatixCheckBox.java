/*
 * Builds a check box from an inflated layout that holds an icon and a text view, with the icon
 * container toggling the checked state. Construction inflates the layout from getLayoutId, which
 * subclasses may override. It then applies the XML attributes for text size, text color, icon
 * pair, icon size, initial state and max lines. setChecked alone swaps the icon, updates its
 * content description and notifies the listener, and it does nothing when the state is unchanged.
 * The checked flag survives instance-state save and restore, and several methods pass straight
 * through to the inner text view.
 */
package com.norlatix.counter.component.pub;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.text.method.MovementMethod;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.norlatix.common.util.AppUtils;
import com.norlatix.common.util.WalletLogger;
import com.norlatix.wallet.platform.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

public class NorlatixCheckBox extends LinearLayout {
    private static final String TAG = "NorlatixCheckBox";

    private ImageView checkIcon;
    private TextView contentView;
    /**
     * Default icons; they are replaced only when both custom icon attributes resolve to resource
     * ids.
     */
    private int checkedIconRes = R.drawable.miui_pub_radio_check;
    private int uncheckedIconRes = R.drawable.miui_pub_radio_uncheck;

    /**
     * Starts false, which matters because setChecked ignores calls that keep the same value.
     */
    private boolean checked;
    private OnCheckedChangeListener listener;

    public NorlatixCheckBox(Context context) {
        this(context, null);
    }

    public NorlatixCheckBox(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NorlatixCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // Inflating with this as root attaches the layout as children, so the returned view is
        // this view and the lookups search the inflated children.
        View v = inflate(context, getLayoutId(), this);

        checkIcon = (ImageView) v.findViewById(R.id.iv_icon_cb);
        contentView = (TextView) v.findViewById(R.id.tv_content_cb);

        // Only the icon container toggles the state. It flips the state through setChecked, so the
        // icon, the description and the listener update together.
        v.findViewById(R.id.ll_icon_container_cb).setOnClickListener(view -> {
            WalletLogger.debug(TAG, "check button clicked");
            setChecked(!isChecked());
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });

        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.NorlatixCheckBox);

            // Text size and icon size both default to 14dp converted to pixels, and the size is
            // applied in pixel units so it is not scaled a second time.
            int textSize = ta.getDimensionPixelSize(R.styleable.NorlatixCheckBox_android_textSize, AppUtils.dpToPx(context, 14));
            contentView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

            int textColor = ta.getColor(R.styleable.NorlatixCheckBox_android_textColor, getResources().getColor(R.color.norlatix_home_action_bar_username_text_color));
            contentView.setTextColor(textColor);

            // -1 marks an absent attribute. Both ids must be positive, so setting only one of the
            // pair keeps both defaults.
            int checked = ta.getResourceId(R.styleable.NorlatixCheckBox_iconResChecked, -1);
            int unChecked = ta.getResourceId(R.styleable.NorlatixCheckBox_iconResNormal, -1);
            if (checked > 0 && unChecked > 0) {
                checkedIconRes = checked;
                uncheckedIconRes = unChecked;
            }
            // Set explicitly because setChecked(false) below returns early while checked is
            // already false, which would leave the icon unset.
            checkIcon.setImageResource(uncheckedIconRes);

            int iconSize = ta.getDimensionPixelSize(R.styleable.NorlatixCheckBox_iconSize, AppUtils.dpToPx(context, 14));
            ViewGroup.LayoutParams lp = checkIcon.getLayoutParams();
            lp.width = iconSize;
            lp.height = iconSize;
            checkIcon.setLayoutParams(lp);

            // The box starts checked when this attribute is absent, and also when there are no
            // attributes at all.
            setChecked(ta.getBoolean(R.styleable.NorlatixCheckBox_android_checked, true));

            // 0 is the fallback and only positive values are applied, so otherwise the layout's
            // own line limit stays.
            int maxLines = ta.getInt(R.styleable.NorlatixCheckBox_android_maxLines, 0);
            if (maxLines > 0) {
                contentView.setMaxLines(maxLines);
            }

            // Returns the TypedArray to the framework; it must not be read after this.
            ta.recycle();
        } else {
            setChecked(true);
        }
    }

    /**
     * An override may return another layout, but init looks up iv_icon_cb, tv_content_cb and
     * ll_icon_container_cb in it and uses them without null checks, so all three must exist.
     */
    protected int getLayoutId() {
        return R.layout.norlatix_checkbox;
    }

    /**
     * {@link TextView#getSelectionEnd()}
     */
    public int getSelectionEnd() {
        return contentView.getSelectionEnd();
    }

    /**
     * {@link TextView#getSelectionStart()}
     */
    public int getSelectionStart() {
        return contentView.getSelectionStart();
    }

    /**
     * {@link TextView#getText()}
     */
    public CharSequence getText() {
        return contentView.getText();
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        super.onRestoreInstanceState(state);

        // Only a SavedState from onSaveInstanceState carries the flag. Restoring goes through
        // setChecked, so the listener fires when the restored value differs from the current one.
        if (state instanceof SavedState) {
            setChecked(((SavedState) state).checked);
        }
    }

    @Nullable
    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable parcelable = super.onSaveInstanceState();
        SavedState state = new SavedState(parcelable);
        state.checked = checked;
        return state;
    }

    /**
     * Repeating the current value returns early, so the listener hears only real changes.
     */
    public void setChecked(boolean checked) {
        if (this.checked == checked) {
            return;
        }

        this.checked = checked;
        checkIcon.setImageResource(checked ? checkedIconRes : uncheckedIconRes);
        // The content description follows the state, so accessibility services can announce it.
        checkIcon.setContentDescription(getResources().getString(this.checked ? R.string.norlatix_cb_checked : R.string.norlatix_cb_not_checked));

        if (listener != null) {
            listener.onCheckedChanged(isChecked());
        }
    }

    /**
     * {@link TextView#setEllipsize(TextUtils.TruncateAt)}
     */
    public void setEllipsize(TextUtils.TruncateAt where) {
        contentView.setEllipsize(where);
    }

    /**
     * {@link TextView#setHighlightColor(int)}
     */
    public void setHighlightColor(int color) {
        contentView.setHighlightColor(color);
    }

    /**
     * {@link TextView#setMaxLines(int)}
     */
    public void setMaxLines(int maxLines) {
        contentView.setMaxLines(maxLines);
    }

    /**
     * {@link TextView#setMovementMethod(MovementMethod)}
     */
    public void setMovementMethod(MovementMethod movement) {
        contentView.setMovementMethod(movement);
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.listener = listener;
    }

    /**
     * {@link TextView#setText(CharSequence)}
     */
    public void setText(CharSequence text) {
        contentView.setText(text);
    }

    public boolean isChecked() {
        return checked;
    }

    public interface OnCheckedChangeListener {
        void onCheckedChanged(boolean checked);
    }

    private static class SavedState extends View.BaseSavedState {
        /**
         * Required for Parcelable. The Parcel constructor must read fields in the same order that
         * writeToParcel writes them.
         */
        public static final Creator<SavedState> CREATOR = new Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel source) {
                return new SavedState(source);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };

        boolean checked;

        public SavedState(Parcelable superState) {
            super(superState);
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            // Stored as 1 for checked and 0 otherwise; reading treats any nonzero value as
            // checked.
            out.writeInt(checked ? 1 : 0);
        }

        public SavedState(Parcel source) {
            super(source);

            checked = source.readInt() != 0;
        }

    }
}
