/*
 * Shows the authorization screen that must be accepted before the info screen opens. Tapping the
 * button opens the CTA dialog, or goes straight to the permission request when CtaPrefs already
 * reports a pass; resuming after a pass does the same. Whether permissions are granted or denied,
 * the fragment then launches NorlatixInfoEntryActivity and finishes itself. isSplitStyle, read
 * from the activity intent, picks the toolbar and title layout, and it is read again on each
 * configuration change.
 */
package com.norlatix.info.ui;

import android.Manifest;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;

import com.norlatix.common.base.pub.BaseActivity;
import com.norlatix.common.base.pub.BaseFragment;
import com.norlatix.common.data.track.EventTracker;
import com.norlatix.common.data.track.TrackingUtils;
import com.norlatix.common.util.AppUtils;
import com.norlatix.common.util.MiuiUtils;
import com.norlatix.common.util.WalletLogger;
import com.norlatix.info.R;
import com.norlatix.tsm.TsmUtils;
import com.norlatix.wallet.click.ThrottledClickListener;
import com.miui.supportlite.app.AlertDialog;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.xiaomi.jr.common.activity.ActivityStateChecker;
import com.xiaomi.jr.common.utils.ThreadUtils;
import com.xiaomi.jr.permission.PermissionManager;
import com.xiaomi.jr.permission.PermissionFrequencyController;
import com.xiaomi.jr.permission.PermissionRequest;
import com.xiaomi.jr.scaffold.app.MiFiAppLifecycle;
import com.xiaomi.jr.scaffold.cta.CtaDialog;
import com.xiaomi.jr.scaffold.cta.CtaPrefs;

import com.norlatix.sdk.util.StatusBarUtils;

public class NorlatixInfoCTAFragment extends BaseFragment {
    private static final String TAG = "NorlatixInfoCTAFragment";
    /**
     * Scene key shared by the frequency config and the permission request below.
     */
    private static final String PERMISSION_SCENE = "Splash";
    private ImageView errorView;
    private TextView titleView;
    /**
     * True when MiuiUtils.isFreeformWindow reports it for the host intent; it switches between the
     * compact toolbar and the full layout with a back arrow.
     */
    private boolean isSplitStyle;
    private Button authorizeButton;
    private TextView authorizeTextView;
    private TextView toolbarTitle;
    /**
     * Kept so a new intent or a configuration change can reach the dialog currently on screen.
     */
    private AlertDialog ctaDialog;

    @Override
    protected boolean isTransNavSupported() {
        return false;
    }

    @Override
    public void doCreate(Bundle savedInstanceState) {
        super.doCreate(savedInstanceState);
        Intent intent = getActivity().getIntent();

        isSplitStyle = MiuiUtils.isFreeformWindow(intent);
    }

    @Override
    public android.view.View doInflateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        android.view.View view = inflater.inflate(R.layout.norlatix_info_error, container, false);
        authorizeButton = view.findViewById(R.id.confirm_authorize);
        errorView = view.findViewById(R.id.error_view);
        titleView = view.findViewById(R.id.title);
        authorizeTextView = view.findViewById(R.id.authorize_text);
        return view;
    }

    @Override
    public void doNewActivityIntent(Intent intent) {
        super.doNewActivityIntent(intent);
        if (intent != null) {
            // A new intent with dismiss_cta_dialog set to true closes the open CTA dialog; with no
            // dialog it has no effect.
            boolean dismissCTA = intent.getBooleanExtra("dismiss_cta_dialog", false);
            if (dismissCTA && ctaDialog != null) {
                ctaDialog.dismiss();
            }
        }
    }

    @Override
    public void doResume() {
        super.doResume();
        final boolean isDarkMode = AppUtils.isDarkMode();
        StatusBarUtils.setTranslucentStatusMode(getActivity(), isDarkMode
                ? StatusBarUtils.FLAG_WINDOW_TRANSLUCENT_STATUS_DARK : StatusBarUtils.FLAG_WINDOW_TRANSLUCENT_STATUS_LIGHT);

        // After a CTA pass, each resume records the page start and reruns the permission check,
        // which leads on to the entry activity.
        if (CtaPrefs.getPassed()) {
            TrackingUtils.recordPageStart(getActivity(), "NorlatixInfoCTA");
            checkPermissions();
        }
    }

    @Override
    public void doPause() {
        super.doPause();
        // The page end is recorded under the same CTA condition as the page start in doResume.
        if (CtaPrefs.getPassed()) {
            TrackingUtils.recordPageEnd(getActivity(), "NorlatixInfoCTA");
        }
    }

    protected void showCtaDialog() {
        WalletLogger.debug(TAG, "showCTADialog");
        final FragmentActivity activity = getActivity();
        // Without a pass, the dialog is built and shown unless one is already visible, so repeated
        // taps do not stack dialogs.
        if (!CtaPrefs.getPassed()) {
            // the CTA dialog is already on screen
            if (ctaDialog != null && ctaDialog.isVisible()) {
                return;
            }
            ctaDialog = CtaDialog.buildCtaDialog(activity,
                    (dialog, which) -> {
                        WalletLogger.debug(TAG, "confirmListener");
                        checkPermissions();
                        SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                    },
                    (dialog, which) -> {
                        WalletLogger.debug(TAG, "cancelListener");
                        dialog.dismiss();
                        SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                    });
            CtaDialog.showCtaDialog(activity, ctaDialog);
        } else {
            checkPermissions();
        }
    }

    private void checkPermissions() {
        WalletLogger.debug(TAG, "checkPermissions");
        String[] requestPermissions;
        // From Android 10 (API 29) only storage read is requested; older versions also ask for
        // phone state.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            requestPermissions = new String[]{
                    Manifest.permission.READ_EXTERNAL_STORAGE,
            };
        }else {
            requestPermissions = new String[]{
                    Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE
            };
        }
        // Each permission gets the same frequency settings for this scene before the request is
        // made.
        for (String p : requestPermissions) {
            PermissionFrequencyController.ensureConfig(getActivity(), PERMISSION_SCENE, p,
                    604800000L, 3
            );
        }

        // Requests the permissions above; the callback drives what happens next.
        PermissionManager.requestWithOptions(getActivity(),
                requestPermissions,
                PERMISSION_SCENE,
                "splash",
                new PermissionRequest.PermissionCallback() {

                    // Both outcomes end here, so a denial still opens the entry activity.
                    private void finishCheck() {
                        WalletLogger.debug(TAG, "onFinishCheckPermission");
                        NorlatixInfoCTAFragment.this.navigateOnCtaPassed();
                    }

                    @Override
                    public void onDenied(String[] permissions) {
                        WalletLogger.debug(TAG, "onDenied");
                        finishCheck();
                    }

                    @Override
                    public void onGranted() {
                        WalletLogger.debug(TAG, "onGranted");
                        finishCheck();
                    }
                });
    }

    @Override
    public void doActivityCreated(Bundle savedInstanceState) {
        super.doActivityCreated(savedInstanceState);

        setupToolbar();

        // The description text depends on whether the TSM service is available on this device.
        if (TsmUtils.isTsmServiceAvailable(getActivity())) {
            authorizeTextView.setText(R.string.norlatix_info_authorize_des_nfc);
        } else {
            authorizeTextView.setText(R.string.norlatix_info_authorize_des);
        }

        authorizeButton.setOnClickListener(new ThrottledClickListener() {
            @Override
            protected void onThrottledClick(android.view.View v) {
                WalletLogger.debug(TAG, "authorizeButton click");
                showCtaDialog();
                // The click is tracked only when CtaPrefs reports a pass at this point, after
                // showCtaDialog has returned.
                if (CtaPrefs.getPassed()) {
                    EventTracker.trackViewClick("open_service", "NorlatixInfo");
                }
            }
        });
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Read again because a configuration change can alter what isFreeformWindow reports.
        isSplitStyle = MiuiUtils.isFreeformWindow(getActivity().getIntent());
        WalletLogger.debug(TAG, "onConfigurationChanged, is split style : " + isSplitStyle);
        //adjust toolbar
        setupToolbar();
        //adjust logo topMargin after 'splitStyle' adjusted
        ViewGroup.MarginLayoutParams errorViewParams = (ViewGroup.MarginLayoutParams) errorView.getLayoutParams();
        // The logo top margin is re-read from resources so the value for the new configuration is
        // applied.
        errorViewParams.setMargins(errorViewParams.leftMargin, getResources().getDimensionPixelSize(R.dimen.norlatix_info_logo_margin_top)
                , errorViewParams.rightMargin, errorViewParams.bottomMargin);
        errorView.setLayoutParams(errorViewParams);
        //adjust ctaPanel height
        if(ctaDialog == null || ctaDialog.getView() == null)
            return;
        // The dialog's scroll area is resized to cta_dialog_height only when the dialog, its view
        // and that child all exist.
        View textContainer = ctaDialog.getView().findViewById(R.id.cta_fading_scroll);
        if(textContainer != null){
            ViewGroup.LayoutParams layoutParams = textContainer.getLayoutParams();
            layoutParams.height = getResources().getDimensionPixelSize(R.dimen.cta_dialog_height);
            textContainer.setLayoutParams(layoutParams);
        }
    }

    /**
     * Styles the toolbar for the current isSplitStyle, so it can run again after a configuration
     * change.
     */
    private void setupToolbar() {
        BaseActivity activity = (BaseActivity) getActivity();
        if (activity != null) {
            activity.setTitle(R.string.norlatix_info_title);
            toolbarTitle = activity.getToolbarTitleText();
            toolbarTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.norlatix_info_text_size_title));
            toolbarTitle.setTextColor(getResources().getColor(R.color.norlatix_text_color_black_alpha_80_daynight));
            try {
                Typeface tf = Typeface.create("sans-serif-medium", Typeface.NORMAL);
                toolbarTitle.setTypeface(tf);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // In split style the toolbar title is the visible heading; otherwise it is fully
            // transparent and titleView in the layout is shown instead.
            if (isSplitStyle) {
                toolbarTitle.setAlpha(1f);
            } else {
                toolbarTitle.setAlpha(0f);
            }
        }

        Toolbar toolbar = getActivity().findViewById(R.id.toolbar);
        toolbar.setMinimumHeight(getResources().getDimensionPixelSize(R.dimen.norlatix_info_toolbar_height));

        toolbar.setBackgroundColor(getActivity().getResources().getColor(R.color.norlatix_color_white_daynight));
        // Split style hides the in-layout title and the up arrow; the full layout gets a back icon
        // that finishes this screen.
        if (isSplitStyle) {
            titleView.setVisibility(View.GONE);
            getActionBar().setDisplayHomeAsUpEnabled(false);
        } else {
            titleView.setVisibility(View.VISIBLE);
            toolbar.setNavigationIcon(R.drawable.norlatix_action_bar_back);
            toolbar.setNavigationOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(android.view.View view) {
                    finish();
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                }
            });
        }
    }

    private void navigateOnCtaPassed() {
        WalletLogger.debug(TAG, "onCTAPassed");
        // The posted task can run after the activity is gone, so it checks first and returns
        // without doing anything in that case.
        ThreadUtils.post(() -> {
            if (!ActivityStateChecker.isActivityAlive(getActivity())) {
                return;
            }

            // Tells the app lifecycle the CTA step is done before opening the entry activity. In
            // split style the intent gets the same window flags, and this screen then closes.
            MiFiAppLifecycle.get().onPostCTA();
            Intent intent = new Intent(getActivity(), NorlatixInfoEntryActivity.class);
            if (isSplitStyle) {
                MiuiUtils.addMiuiFlags(intent);
            }
            startActivity(intent);
            finish();
        });
    }

}
