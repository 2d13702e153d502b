/*
 * Shows a loading indicator as a DialogFragment that back-key presses and outside taps do not
 * close. Chained setters store the visibility, style, close-button and text settings, and
 * onCreateView reads them all. It picks one of several layouts, wires the optional close icon,
 * starts rotations for style 1 and sets the hint text. onStart then clears the background dim.
 * There are two show paths: the transaction one sets mShowWithTransaction, which makes dismiss use
 * the state-loss-tolerant removal. The lifecycle overrides forward events to the analytics helper.
 */
package com.jalvirex.framework.support.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.sensorsdata.analytics.android.sdk.autotrack.aop.FragmentTrackHelper;
import com.jalvirex.framework.support.R;

public class TkLoadProgressDialog extends DialogFragment {
    /**
     * Holds a View visibility constant; any value other than View.VISIBLE makes onCreateView fall
     * back to the generic loading layout.
     */
    private int progressBarVisibility;//进度条是否显示;
    private ProgressBar mProgressBar;
    private String loadingText;//加载提示文字
    private TextView mTextView;//提示文字显示控件
    private ImageView mCloseIcon;
    /**
     * Expected to be one of the PROGRESS_BAR_TYPE_ constants; an unknown value also gets the
     * generic layout.
     */
    private int progressBarType;//进度条的样式
    /**
     * Only View.VISIBLE shows the close icon; any other value hides it with GONE.
     */
    private int closeBtnVisibility;//右上角关闭按钮是否显示
    private View.OnClickListener clickCloseBtnListener;
    /**
     * Set only by the transaction-based show, and never reset, so every later dismiss on this
     * instance goes through dismissAllowingStateLoss.
     */
    private boolean mShowWithTransaction;

    public static final int PROGRESS_BAR_TYPE_0 = 0;//默认样式
    public static final int PROGRESS_BAR_TYPE_1 = 1;
    public static final int PROGRESS_BAR_TYPE_2 = 2;

    /**
     * 点击关闭按钮的回调
     *
     * @param listener
     * @return
     */
    public TkLoadProgressDialog setOnClickCloseBtnListener(View.OnClickListener listener) {
        clickCloseBtnListener = listener;
        return this;
    }

    /**
     * 进度条的显隐
     *
     * @param progressBarVisibility
     * @return
     */
    public TkLoadProgressDialog setProgressBarVisibility(int progressBarVisibility) {
        // The setters only store values, and onCreateView reads them, so changes made after the
        // view exists do not update a dialog already on screen.
        this.progressBarVisibility = progressBarVisibility;
        return this;
    }

    /**
     * 关闭按钮的显隐藏
     *
     * @param closeBtnVisibility
     */
    public TkLoadProgressDialog setCloseBtnVisibility(int closeBtnVisibility) {
        this.closeBtnVisibility = closeBtnVisibility;
        return this;
    }


    /**
     * 进度条样式：PROGRESS_BAR_TYPE_0、PROGRESS_BAR_TYPE_1、PROGRESS_BAR_TYPE_2
     *
     * @param progressBarType
     * @return
     */
    public TkLoadProgressDialog setProgressBarType(int progressBarType) {
        this.progressBarType = progressBarType;
        return this;
    }

    /**
     * 加载文字提示
     *
     * @param text
     * @return
     */
    public TkLoadProgressDialog setLoadingText(String text) {
        loadingText = text;
        return this;
    }


    public TkLoadProgressDialog() {
        progressBarVisibility = View.VISIBLE;
        progressBarType = PROGRESS_BAR_TYPE_0;//默认类型
        closeBtnVisibility = View.GONE;//默认类型
        loadingText = "加载中...";
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            // The isAdded check keeps a second show on the same instance from adding the fragment
            // twice.
            if (!isAdded()) {
                super.show(manager, tag);
                //立即执行挂起的事务
                manager.executePendingTransactions();
            }
        } catch (Exception e) {
            // Failures such as committing after the host saved its state are printed and
            // swallowed, so the dialog may simply not appear.
            e.printStackTrace();
        }
    }

    /**
     * 通过传入的事务显示，使用commitAllowingStateLoss()提交
     *
     * @param tag
     * @param transaction
     */
    public void show(String tag, FragmentTransaction transaction) {
        if (!isAdded()) {
            mShowWithTransaction = true;
            // The commit is not run at once, so isAdded stays false until the transaction
            // executes.
            transaction.add(this, tag).commitAllowingStateLoss();
        }
    }

    @Override
    public void dismiss() {
        try {
            if (mShowWithTransaction || isStateSaved()) {
                // Dismisses without throwing when state was already saved, matching the
                // commitAllowingStateLoss show path; a manager-shown dialog closed while its
                // screen is in the background is removed the same way.
                dismissAllowingStateLoss();
            } else {
                super.dismiss();
            }
        } catch (Exception e) {
            // Errors while closing are printed and swallowed, so dismiss never throws to the
            // caller.
            e.printStackTrace();
        }
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Must run before the dialog gets its content view, which DialogFragment sets from the
        // view returned here.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);//隐藏标题
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));//透明背景
        getDialog().setCancelable(false);//点击返回键不会消失
        getDialog().setCanceledOnTouchOutside(false);//点击外面不消失
        // Consuming only the BACK key-down stops the system handling it, so the dialog closes only
        // through dismiss or the close icon.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener(){
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                    // 屏蔽系统返回键
                    return true;
                } else {
                    // 不拦截其他按键，由系统处理
                    return false;
                }
            }
        });
        View view = null;

        // Example: VISIBLE with type 1 inflates loading2, while GONE with any type falls through
        // to the generic layout below.
        if (progressBarVisibility == View.VISIBLE) {
            if (progressBarType == PROGRESS_BAR_TYPE_0) {
                view = inflater.inflate(R.layout.tk_framework_support_load_dialog_loading1, null);
            } else if (progressBarType == PROGRESS_BAR_TYPE_1) {
                view = inflater.inflate(R.layout.tk_framework_support_load_dialog_loading2, null);
            } else if (progressBarType == PROGRESS_BAR_TYPE_2) {
                view = inflater.inflate(R.layout.tk_framework_support_load_dialog_loading3, null);
            }
        }

        if (view == null) {
            view = inflater.inflate(R.layout.tk_framework_support_load_dialog_loading, null);
        }

        if (view != null) {
            mCloseIcon = view.findViewById(R.id.iv_close_icon);
            if (mCloseIcon != null) {
                if (closeBtnVisibility == View.VISIBLE) {
                    mCloseIcon.setVisibility(View.VISIBLE);
                    // A visible icon with no listener set shows but gets no click handler; with a
                    // listener, a tap dismisses first, then calls it, then reports the click.
                    if (clickCloseBtnListener != null) {
                        mCloseIcon.setOnClickListener(new View.OnClickListener() {
                            @Override
                            @SensorsDataInstrumented
                            public void onClick(View v) {
                                dismiss();
                                clickCloseBtnListener.onClick(v);
                                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                            }
                        });
                    }
                } else {
                    mCloseIcon.setVisibility(View.GONE);
                }
            }

            // Chosen by type alone, even when the generic layout was inflated; ids missing from
            // that layout are skipped by the null checks.
            if (PROGRESS_BAR_TYPE_1 == progressBarType) {
                View loading_view = view.findViewById(R.id.loading_view1);
                if (loading_view != null) {
                    // Pivots at 0.5 relative to the view's own size, so it turns about its centre.
                    RotateAnimation mRotateAnimation = new RotateAnimation(0f, 360f,
                            Animation.RELATIVE_TO_SELF, 0.5f,
                            Animation.RELATIVE_TO_SELF, 0.5f);
                    //匀速线性旋转
                    mRotateAnimation.setInterpolator(new LinearInterpolator());
                    // The outer view turns once every 15 seconds, while loading_view2 below turns
                    // once every 500 ms.
                    mRotateAnimation.setDuration(15 * 1000);//设置动画持续时间
                    mRotateAnimation.setRepeatCount(Animation.INFINITE);//-1(Animation.INFINITE)为一直循环
                    loading_view.setAnimation(mRotateAnimation);
                }

                View loading_view2 = view.findViewById(R.id.loading_view2);
                if (loading_view2 != null) {
                    RotateAnimation mRotateAnimation = new RotateAnimation(0f, 360f,
                            Animation.RELATIVE_TO_SELF, 0.5f,
                            Animation.RELATIVE_TO_SELF, 0.5f);
                    //匀速线性旋转
                    mRotateAnimation.setInterpolator(new LinearInterpolator());
                    mRotateAnimation.setDuration(500);//设置动画持续时间
                    mRotateAnimation.setRepeatCount(Animation.INFINITE);//-1(Animation.INFINITE)为一直循环
                    loading_view2.setAnimation(mRotateAnimation);
                }
            } else {
                mProgressBar = (ProgressBar) view.findViewById(R.id.loading_ProgressBar);
                if (mProgressBar != null) {
                    // In the generic layout this applies the stored visibility;
                    // setProgressBarVisibility(View.GONE), for example, leaves only the text.
                    mProgressBar.setVisibility(progressBarVisibility);
                }
            }

            mTextView = (TextView) view.findViewById(R.id.loading_text);
            if (mTextView != null) {
                mTextView.setText(loadingText);
            }
        }


        return view;
    }


    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                WindowManager.LayoutParams layoutParams = window.getAttributes();
                // Runs after super.onStart so the attributes apply to the window that is now
                // shown; with the transparent background set earlier, nothing behind the dialog is
                // darkened or covered except the layout itself.
                layoutParams.dimAmount = 0.0F;//背景变暗程度，取值范围：0到1，取值为0的话表示完全透明
                window.setAttributes(layoutParams);
            }
        }
    }

    /**
     * Each lifecycle override below calls the framework first, then forwards the same event to the
     * analytics helper, so this fragment's visibility changes are reported like a page's.
     */
    @Override
    @SensorsDataInstrumented
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        FragmentTrackHelper.trackOnHiddenChanged(this, hidden);
    }

    @Override
    @SensorsDataInstrumented
    public void onPause() {
        super.onPause();
        FragmentTrackHelper.trackFragmentPause(this);
    }

    @Override
    @SensorsDataInstrumented
    public void onResume() {
        super.onResume();
        FragmentTrackHelper.trackFragmentResume(this);
    }

    @Override
    @SensorsDataInstrumented
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        FragmentTrackHelper.onFragmentViewCreated(this, view, savedInstanceState);
    }

    @Override
    @SensorsDataInstrumented
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        FragmentTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser);
    }
}
