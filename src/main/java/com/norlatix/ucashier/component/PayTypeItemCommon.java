/*
 * Shows a plain pay option row with nothing to expand. bind fills the channel view with title,
 * recommendation mark, activities, theme and icons, and wires its click and FAQ handlers. The
 * channel view is looked up in onFinishInflate, so this class works only when inflated from a
 * layout that contains it, and bind or setCheck before inflation finishes would hit a null field.
 * Clicks go to the ItemClickListener given to bind, and FAQ clicks go to whichever listener
 * setFaqListener last stored.
 */
package com.norlatix.ucashier.component;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.norlatix.sdk.common.listener.SimpleClickListener;
import com.norlatix.sdk.common.utils.CommonLog;
import com.norlatix.ucashier.R;
import com.norlatix.ucashier.data.PayType;
import com.norlatix.ucashier.data.ThemeHolder;
import com.norlatix.ucashier.listener.ResultListener;
import com.norlatix.ucashier.utils.Image;
import com.norlatix.ucashier.viewholder.BindableView;
import com.norlatix.ucashier.viewholder.FaqListenable;
import com.norlatix.ucashier.viewholder.ItemClickListener;

/**
 * common channel pay type item.
 */
public class PayTypeItemCommon extends RelativeLayout implements
    BindableView<PayType>, FaqListenable {

    private static final String TAG = "UPaySdk_ItemCommon";
    private static final int CHANNEL_TYPE = 3;
    /**
     * Assigned in onFinishInflate, not in the constructors.
     */
    private PayTypeChannelView mChannelView;
    private ResultListener mFaqListener;

    public PayTypeItemCommon(Context context) {
        this(context, null);
    }

    public PayTypeItemCommon(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PayTypeItemCommon(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The row and the check control share one listener, so either tap selects the option.
     */
    private void setCheckListener(View.OnClickListener listener) {
        setOnClickListener(listener);
        mChannelView.setCheckViewClickListener(listener);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mChannelView = findViewById(R.id.ptcv_paytype_item_common);
    }

    @Override
    public void bind(final PayType payType, final ItemClickListener<PayType> listener) {
        Log.d(TAG, "bind data, listener is null: " + (listener == null));
        // The listener is rebuilt on each bind. A null ItemClickListener leaves the row clickable,
        // but a click then has no effect beyond the log line.
        setCheckListener(new SimpleClickListener() {
            @Override
            protected void doClick(View view) {
                Log.d(TAG, "item click");
                if (listener != null) {
                    listener.onItemClick(payType);
                }
            }
        });
        // The FAQ icon is shown only with non-empty tip text. mFaqListener is read when the click
        // happens, so later setFaqListener calls still apply.
        if (!TextUtils.isEmpty(payType.payTipExt)) {
            mChannelView.setFaqVisible(true);
            mChannelView.setFaqClickListener(new SimpleClickListener() {
                @Override
                protected void doClick(View view) {
                    CommonLog.d(TAG, "faq clicked");
                    if (mFaqListener != null) {
                        mFaqListener.onResult(payType.getActivityText(), payType.payTipExt);
                    }
                }
            });
        } else {
            mChannelView.setFaqVisible(false);
        }

        // The suffix logo is optional. The bundled union logo is its fallback, and it is hidden
        // when there is no URL.
        if (!TextUtils.isEmpty(payType.suffixIconUrl)) {
            mChannelView.setUnionLogoVisible(true);
            Image.with(getContext()).load(payType.suffixIconUrl).fallback(R.drawable.ucashier_union_logo).into(mChannelView.getUnionLogoView());
        } else {
            mChannelView.setUnionLogoVisible(false);
        }

        // The default pay-type drawable is shown until the remote icon loads.
        Image.with(getContext()).load(payType.payIconUrl).placeholder(getResources().getDrawable(R.drawable.ucashier_pay_type_default)).into(mChannelView.getIconView());
        mChannelView.setThemeInfo(ThemeHolder.getTheme());
        mChannelView.setChannel(payType.payTitle);
        mChannelView.setRecommended(payType.recommended);
        mChannelView.setActivities(payType.getActivityList());
    }

    @Override
    public void applyUpdate(int updateCode) {

    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void setCheck(boolean checked) {
        // Only toggles the check mark, since this item has no extra content to expand.
        mChannelView.setChecked(checked);
    }

    @Override
    public void setFaqListener(ResultListener listener) {
        mFaqListener = listener;
    }
}
