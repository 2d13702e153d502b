package com.norlatix.sdk.app;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.braneto.internal.hybrid.HybridManager;

import braneto.hybrid.PageContext;

/**
 * An activity whose web view may call the hybrid features of the payment page; the features
 * follow the activity's lifecycle and results through the hybrid manager.
 */
public class NorlatixHybridActivity extends Activity {
    /**
     * Null until initHybridInterface runs. Every forward below checks for it, so before that point
     * this works as a plain activity.
     */
    private HybridManager mHybridManager;

    protected void initHybridInterface(WebView webView) {
        // Binds the hybrid features to this web view; until this runs, no lifecycle call is
        // forwarded.
        mHybridManager = new HybridManager(this, webView);
    }

    public void setPageContext(PageContext pageContext) {
        if (mHybridManager != null) {
            mHybridManager.setPageContext(pageContext);
        }
    }

    /**
     * In each callback super runs first, then the manager follows the same lifecycle step.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (mHybridManager != null) {
            mHybridManager.onStart();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mHybridManager != null) {
            mHybridManager.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mHybridManager != null) {
            mHybridManager.onPause();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mHybridManager != null) {
            mHybridManager.onStop();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mHybridManager != null) {
            mHybridManager.onDestroy();
        }
    }

    /**
     * Results of activities started by the page's features reach the manager only through this
     * forward, and permission results below likewise.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mHybridManager != null) {
            mHybridManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (mHybridManager != null) {
            mHybridManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
