/*
 * Adds skin support to the auto-fitting text view. The background goes through
 * SkinCompatBackgroundHelper, and the text colour is looked up by resource id in
 * SkinCompatResources so it can follow the active skin. The constructor records that resource id.
 * updateSkin reapplies the background and reloads the colour from the id, and autoFit copies the
 * colour into the paint on the next draw.
 */
package com.jalvirex.framework.support.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import com.jalvirex.framework.support.R;
import com.jalvirex.skin.content.res.SkinCompatResources;
import com.jalvirex.skin.widget.SkinningInterface;
import com.jalvirex.skin.widget.helper.SkinCompatBackgroundHelper;

public class TkSkinAutoTextView extends TkAutoTextView implements SkinningInterface {
    /**
     * -1 means no colour resource was recorded, and updateSkin then leaves mTextColor alone.
     */
    private int mTextColorResId = -1;
    private SkinCompatBackgroundHelper mBackgroundTintHelper;

    public TkSkinAutoTextView(Context context) {
        this(context, null);
    }

    public TkSkinAutoTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TkSkinAutoTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mBackgroundTintHelper = new SkinCompatBackgroundHelper(this);
        mBackgroundTintHelper.loadFromAttributes(attrs, defStyle);

        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.TkAutoTextView, defStyle, 0);
        // With tk_skinSupport false, the colour the parent constructor read is kept.
        if (a.getBoolean(R.styleable.TkAutoTextView_tk_skinSupport, true)) {
            try {
                mTextColorResId = a.getResourceId(R.styleable.TkAutoTextView_tk_textColor, -1);
                mTextColor = SkinCompatResources.getInstance().getColor(mTextColorResId);
                getPaint().setColor(mTextColor);
            } catch (Resources.NotFoundException e) {
                // If the skin lookup fails, the plain attribute colour is used, with the same grey
                // default as the parent.
                mTextColor = a.getColor(R.styleable.TkAutoTextView_tk_textColor, 0xFF888888);
            }
        }
        a.recycle();

    }


    @Override
    public void setBackgroundResource(int resid) {
        super.setBackgroundResource(resid);
        // The field is still null while the superclass constructor runs, so any call made from
        // there skips the helper.
        if (mBackgroundTintHelper != null) {
            mBackgroundTintHelper.onSetBackgroundResource(resid);
        }
    }

    @Override
    public void setSkinning(Resources.Theme theme) {
        if (mBackgroundTintHelper != null) {
            mBackgroundTintHelper.setSkinning(this, theme);
        }
    }

    @Override
    public void updateSkin() {
        if (mBackgroundTintHelper != null) {
            mBackgroundTintHelper.applySkin();
        }
        if (mTextColorResId != -1) {
            mTextColor = SkinCompatResources.getInstance().getColor(mTextColorResId);
        }
    }

    @Override
    public View getView() {
        return this;
    }
}
