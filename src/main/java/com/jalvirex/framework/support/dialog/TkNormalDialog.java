/*
 * Builds a configurable prompt dialog on top of BaseNiceDialog. Callers chain setters on the
 * instance from with(); these only store values in fields, and no view is touched until the base
 * class calls convertView with a ViewHolder. convertView inflates a content layout into the
 * rl_contentParent container. refreshAll then reads every stored field and applies it to the title
 * icon, title, content text, top close icon, both buttons and the bottom close row. Each click
 * handler dismisses first and then calls whichever listener is set, and ButtonMode decides which
 * listener the sure button uses.
 */
package com.jalvirex.framework.support.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;

import com.jalvirex.framework.support.R;

public class TkNormalDialog extends BaseNiceDialog {

    public interface OnLeftBtnClickListener {
        void onClick(View v);
    }

    public interface OnRightBtnClickListener {
        void onClick(View v);
    }

    public interface OnSingleBtnClickListener {
        void onClick(View v);
    }

    public interface OnTopCloseBtnClickListener {
        void onClick(View v);
    }

    /**
     * Receives the content container after refreshAll has applied the content text and color, so
     * it can adjust views of a custom content layout.
     */
    public interface OnContentLayoutProcessor {
        void onProcessor(View layout);
    }

    /**
     * Only TEXT_LEYOUT_CENTER is checked in convertView; any other value takes the normal path.
     */
    private int contentType = TEXT_LEYOUT_NORMAL;//内容布局的类型(左对齐、居中对齐)

    public static final int TEXT_LEYOUT_NORMAL = 0;//左对齐
    public static final int TEXT_LEYOUT_CENTER = 1;//居中对齐

    /**
     * Zero means no layout was chosen; convertView fills in the left-aligned default only on the
     * normal path.
     */
    private int contentLayoutResId = 0;  // 内容的布局
    private int contentTextColor = 0xff666666;

    private int titleImageResId = 0;  //标题图标
    /**
     * Holds a View visibility constant passed straight to setVisibility; the icon is hidden by
     * default.
     */
    private int titleIconVisibility = View.GONE;  //标题图标显示

    private String titleText = "温馨提示";          //标题文字
    private int titleTextColor = 0xff000000;
    private int titleTextVisibility = View.VISIBLE;

    private String contentText = "";  //内容

    private int mCloseVisibility = View.GONE; //关闭按钮

    private String mLeftText;      //左按钮文字
    private String mRightText; //右按钮文字

    private int mTopCloseBtnVisibility = View.GONE;

    /**
     * Zero means keep the color from the layout, because refreshAll applies only nonzero colors.
     */
    private int mLeftTextColor = 0;

    /**
     * Applied unless a caller passes 0 through setRightBtnTextOrColor or setSingleBtnTextOrColor.
     */
    private int mRightTextColor = 0xff2277cc;

    /**
     * Stays null if the inflated content layout has no tv_content, which is why refreshAll checks
     * it before use.
     */
    private TextView mContentTv;

    /**
     * Attaches an arguments bundle, passes 37 to setMargin and turns off setOutCancel before
     * returning the unshown dialog.
     */
    public static TkNormalDialog with() {
        Bundle bundle = new Bundle();
        bundle.putString("type", "type");
        TkNormalDialog dialog = new TkNormalDialog();
        dialog.setArguments(bundle);
        //配置Dialog参数
        dialog.setMargin(37);
        dialog.setOutCancel(false);
        return dialog;
    }

    @Override
    public void convertView(ViewHolder holder, BaseNiceDialog dialog) {
        // refreshAll reads this holder, so calling it before convertView would dereference null.
        this.holder = holder;
        mContentParent = holder.getView(R.id.rl_contentParent);
        //设置布局结构
        if (contentType == TEXT_LEYOUT_CENTER) {
            setContentLayoutResId(R.layout.tk_framework_support_dialog_content_textcenter_layout);
            LayoutInflater.from(getContext()).inflate(contentLayoutResId, mContentParent, true);
        } else {
            // The default is filled in only when nothing is set; a subclass override that returns
            // nonzero, as TkScrollDialog does, skips it and its own layout is inflated instead.
            if (onContentLayoutResId() == 0) {
                setContentLayoutResId(R.layout.tk_framework_support_dialog_content_textnormal_layout);
            }
            LayoutInflater.from(getContext()).inflate(onContentLayoutResId(), mContentParent, true);
        }
        // Runs after inflation so the tv_content lookup can find the view from the inflated
        // content layout.
        refreshAll();
    }

    @Override
    public int intLayoutId() {
        return R.layout.tk_framework_support_dialog_normal_layout;
    }

    /**
     * Subclasses override this hook to pick the content layout on the normal path.
     */
    public int onContentLayoutResId() {
        return contentLayoutResId;
    }

    private TkNormalDialog.OnRightBtnClickListener mOnRightBtnClickListener;
    private TkNormalDialog.OnSingleBtnClickListener mOnSingleBtnClickListener;
    private TkNormalDialog.OnLeftBtnClickListener mOnLeftBtnClickListener;
    private TkNormalDialog.OnTopCloseBtnClickListener mOnTopCloseBtnClickListener;
    private OnContentLayoutProcessor mOnContentLayoutProcessor;

    private ButtonMode mBtnMode = ButtonMode.DOUBLE;//按钮模式. 默认双按钮
    private ViewHolder holder;
    /**
     * 按钮模式
     */
    public enum ButtonMode {
        SINGLE,//只有一个按钮的模式.
        DOUBLE//双按钮模式.两个都是可点击
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle == null) {
            return;
        }
    }

    /**
     * Re-reads every field and replaces the click listeners on each call, so calling it again
     * after changing setters updates views that are already built.
     */
    public void refreshAll() {

        mContentTv = holder.getView(R.id.tv_content);
        mTitleImage = holder.getView(R.id.iv_titleIcon);
        mTitleImage.setVisibility(titleIconVisibility);
        // The icon resource is set only when the icon is visible; an id of 0 falls back to the
        // default title drawable.
        if (mTitleImage.getVisibility() == View.VISIBLE) {
            mTitleImage.setImageResource(titleImageResId == 0 ? R.drawable.tk_framework_support_dialog_title_icon : titleImageResId);
        }
        mTitleTv = holder.getView(R.id.tv_title);
        mTitleTv.setVisibility(titleTextVisibility);
        if (mTitleTv.getVisibility() == View.VISIBLE) {
            mTitleTv.setText(titleText);
            mTitleTv.setTextColor(titleTextColor);
        }else {
            // When the title is not visible, content text becomes black, replacing any color given
            // to setContextTextColor.
            contentTextColor = 0xff000000;
        }
        if (mContentTv != null) {
            mContentTv.setText(contentText);
            mContentTv.setTextColor(contentTextColor);
        }

        mCloseImv = holder.getView(R.id.iv_close_icon);
        mCloseImv.setVisibility(mTopCloseBtnVisibility);
        // Each handler dismisses before running the caller's listener.
        holder.setOnClickListener(R.id.iv_close_icon, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (mOnTopCloseBtnClickListener != null) {
                    mOnTopCloseBtnClickListener.onClick(v);
                }
            }
        });
        TextView cancelBtn = holder.getView(R.id.tv_cancelBtn);
        // Null or empty text keeps the text the layout defines.
        if (!TextUtils.isEmpty(mLeftText)) {
            cancelBtn.setText(mLeftText);
        }
        if (mLeftTextColor != 0) {
            cancelBtn.setTextColor(mLeftTextColor);
        }
        TextView sureBtn = holder.getView(R.id.tv_sureBtn);
        if (!TextUtils.isEmpty(mRightText)) {
            sureBtn.setText(mRightText);
        }
        if (mRightTextColor != 0) {
            sureBtn.setTextColor(mRightTextColor);
        }

        holder.setOnClickListener(R.id.tv_cancelBtn, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (mOnLeftBtnClickListener != null) {
                    mOnLeftBtnClickListener.onClick(v);
                }
            }
        });

        holder.setOnClickListener(R.id.tv_sureBtn, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // The sure button serves both modes: SINGLE calls the single listener and DOUBLE
                // calls the right listener, so the other one is never called in that mode.
                if (mBtnMode == ButtonMode.SINGLE) {
                    if (mOnSingleBtnClickListener != null) {
                        mOnSingleBtnClickListener.onClick(v);
                    }
                } else {
                    if (mOnRightBtnClickListener != null) {
                        mOnRightBtnClickListener.onClick(v);
                    }
                }
            }
        });

        // The processor gets only the content container, after content text and color are set, so
        // it can override them; button visibility is applied after it.
        if (mOnContentLayoutProcessor != null) {
            mOnContentLayoutProcessor.onProcessor(mContentParent);
        }

        // Only DOUBLE shows the cancel button; SINGLE hides it, leaving the sure button alone.
        if (mBtnMode == ButtonMode.DOUBLE) {
            cancelBtn.setVisibility(View.VISIBLE);//取消按钮
        } else {
            cancelBtn.setVisibility(View.GONE);//取消按钮
        }

        LinearLayout closeLayout = holder.getView(R.id.ll_close);
        closeLayout.setVisibility(mCloseVisibility);
        // The bottom close row only dismisses; it has no callback.
        holder.setOnClickListener(R.id.ll_close, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    private RelativeLayout mContentParent;
    private ImageView mTitleImage;
    private TextView mTitleTv;
    private ImageView mCloseImv;

    public TkNormalDialog setButtonMode(ButtonMode mBtnMode) {
        this.mBtnMode = mBtnMode;
        return this;
    }

    public TkNormalDialog setOnLeftBtnClickListener(TkNormalDialog.OnLeftBtnClickListener mOnLeftBtnClickListener) {
        this.mOnLeftBtnClickListener = mOnLeftBtnClickListener;
        return this;
    }

    public TkNormalDialog setOnRightBtnClickListener(TkNormalDialog.OnRightBtnClickListener mOnRightBtnClickListener) {
        this.mOnRightBtnClickListener = mOnRightBtnClickListener;
        return this;
    }

    /**
     * A color of 0 leaves the layout's color and drops the default blue.
     */
    public TkNormalDialog setRightBtnTextOrColor(String text, int color) {
        this.mRightText = text;
        this.mRightTextColor = color;
        return this;
    }

    public TkNormalDialog setOnContentLayoutProcessor(OnContentLayoutProcessor onContentLayoutProcessor) {
        this.mOnContentLayoutProcessor = onContentLayoutProcessor;
        return this;
    }

    public TkNormalDialog setTitleIconVisibility(int visibility) {
        this.titleIconVisibility = visibility;
        return this;
    }

    public TkNormalDialog setTitleImageResource(@DrawableRes int resId) {
        this.titleImageResId = resId;
        return this;
    }

    public TkNormalDialog setTitleText(String title) {
        titleText = title;
        return this;
    }

    public TkNormalDialog setTitleTextColor(int color) {
        titleTextColor = color;
        return this;
    }

    public TkNormalDialog setTitleTextVisibility(int visibility) {
        titleTextVisibility = visibility;
        return this;
    }

    public TkNormalDialog setContentText(String text) {
        contentText = text;
        return this;
    }

    /**
     * Ignored whenever the title is hidden, because refreshAll then forces black.
     */
    public TkNormalDialog setContextTextColor(int color) {
        this.contentTextColor = color;
        return this;
    }

    public TkNormalDialog setTopCloseBtnVisibility(int visibility) {
        this.mTopCloseBtnVisibility = visibility;
        return this;
    }

    /**
     * A color of 0 keeps the layout's color; null or empty text keeps the layout's text.
     */
    public TkNormalDialog setLeftBtnTextOrColor(String text, int color) {
        this.mLeftText = text;
        this.mLeftTextColor = color;
        return this;
    }

    public TkNormalDialog setOnSingleBtnClickListener(OnSingleBtnClickListener singleBtnClickListener) {
        this.mOnSingleBtnClickListener = singleBtnClickListener;
        return this;
    }

    public TkNormalDialog setOnTopCloseBtnClickListener(OnTopCloseBtnClickListener topCloseBtnClickListener) {
        this.mOnTopCloseBtnClickListener = topCloseBtnClickListener;
        return this;
    }

    public TkNormalDialog setCloseVisibility(int visibility) {
        this.mCloseVisibility = visibility;
        return this;
    }

    /**
     * Pass TEXT_LEYOUT_CENTER for centered content; any other value selects the normal layout.
     */
    public TkNormalDialog setContentLayoutType(int type) {
        this.contentType = type;
        return this;
    }

    /**
     * Overwritten by convertView when the content type is TEXT_LEYOUT_CENTER.
     */
    public TkNormalDialog setContentLayoutResId(int resId) {
        this.contentLayoutResId = resId;
        return this;
    }

    /**
     * In single mode the sure button is the one left showing, so it shares the right button's text
     * and color fields.
     */
    public TkNormalDialog setSingleBtnTextOrColor(String text, int color) {
        return setRightBtnTextOrColor(text,color);
    }
}
