/*
 * Shows either a loading state or an error message in one inflated layout. The loading state is a
 * spinner plus text; the error is shown in the summary text. showLoading uses the text from
 * setLoadingString and falls back to a string resource when that text is empty. hideLoading and
 * showError both hide the spinner, and showError also makes the whole view visible. Every
 * constructor ends in the three-argument one, which inflates the layout.
 */
package com.norlatix.ucashier.component;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norlatix.ucashier.R;

public class CommonErrorView extends LinearLayout {
    private ProgressBar progressBar;
    private TextView summaryView;

    private String loadingString;

    public CommonErrorView(Context context) {
        this(context, null);
    }

    protected void initView(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this view as root attaches the layout's children here, which the lookups
        // below need.
        inflater.inflate(R.layout.ucashier_common_error_view, this);

        progressBar = findViewById(R.id.progress);
        summaryView = findViewById(R.id.summary);
    }

    public void hideLoading() {
        progressBar.setVisibility(View.GONE);
        // The text is cleared too, so afterwards neither spinner nor message shows, though the
        // view itself stays visible.
        summaryView.setText("");
    }

    public void setLoadingString(String loadingString) {
        this.loadingString = loadingString;
    }

    public CommonErrorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommonErrorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    public void showError(String error) {
        showError(error, null);
    }

    public void showError(String error, OnClickListener clickListener) {
        progressBar.setVisibility(View.GONE);
        summaryView.setText(error);
        // Unlike showLoading, this also makes the view visible.
        setVisibility(View.VISIBLE);
    }

    public void showLoading() {
        // The view's own visibility is not changed here; the caller must already have made it
        // visible.
        progressBar.setVisibility(View.VISIBLE);
        // A null or empty loading string falls back to the default resource text.
        summaryView.setText(TextUtils.isEmpty(loadingString) ?
                getResources().getString(R.string.ucashier_loading) : loadingString);
    }
}
