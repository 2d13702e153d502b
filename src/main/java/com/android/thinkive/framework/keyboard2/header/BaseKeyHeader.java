/*
 * Base for keyboard header strips. The constructor builds the header view through the subclass's
 * buildView and keeps it for getView. The keyboard manager and source EditText are injected later
 * through setters. bindingKeyboardFocus uses the injected manager to bind a field with focus
 * forced, and does nothing while no manager is set.
 */
package com.android.thinkive.framework.keyboard2.header;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

import com.android.jalvirex.framework.keyboard2.KeyBoardOptions;
import com.android.thinkive.framework.keyboard2.TkKeyboardManager;

public abstract class BaseKeyHeader {

    /** 键盘根视图 */
    private View parentView;

    /** 当前自定义键盘 */
    private TkKeyboardManager mKeyboardManager;
    /** 当前键盘绑定的原始输入源 */
    private EditText mSrcEditText;

    /**
     * buildView runs inside this super constructor, before the subclass's own field initializers
     * and constructor body. It must therefore use the passed context, and any field it assigns
     * must have no initializer.
     */
    public BaseKeyHeader(Context context) {
        parentView = buildView(context);
    }

    /**
     * 将键盘绑定到输入源，并强制获取焦点
     * @param editText
     */
    public final void bindingKeyboardFocus(EditText editText) {
        if(mKeyboardManager != null) {
            KeyBoardOptions options = new KeyBoardOptions();
            options.isForceGetFocus = true;
            mKeyboardManager.bindingKeyboard(editText, 0, null, null, options);
        }
    }

    /**
     * 构建视图，由子类实现该方法
     * @param context
     * @return
     */
    public abstract View buildView(Context context);

    /**
     * 获取自定义头部键盘高度
     * @return
     */
    public abstract int getHeight();

    /**
     * 绑定键盘
     */
    public abstract EditText[] onBindingKeyboard();

    public EditText getSrcEditText() {
        return mSrcEditText;
    }

    public void setSrcEditText(EditText mSrcEditText) {
        this.mSrcEditText = mSrcEditText;
    }

    public TkKeyboardManager getKeyboardManager() {
        return mKeyboardManager;
    }

    public void setKeyboardManager(TkKeyboardManager mKeyboardManager) {
        this.mKeyboardManager = mKeyboardManager;
    }

    public View getView() {
        return parentView;
    }

}
