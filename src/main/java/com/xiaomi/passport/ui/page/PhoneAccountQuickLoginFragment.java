/*
 * Shows the phone-account login as a bottom half-dialog and only works inside a
 * LayoutWrapperActivity. onCreateView inflates its own layout, dims the window and removes the
 * header start view. It replaces the header end view with a close view that finishes the activity,
 * then sets a rounded background and a fixed height at the bottom. onDestroyView puts back the
 * saved header views and resets the rest to full-screen defaults. SNS login is never offered here.
 */
package com.xiaomi.passport.ui.page;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.xiaomi.account.passportsdk.account_sso.R;
import com.xiaomi.passport.ui.internal.LayoutWrapperActivity;

public class PhoneAccountQuickLoginFragment extends PhoneAccountLoginFragment {
    /**
     * Set in onAttach; both view callbacks dereference it without checks.
     */
    private LayoutWrapperActivity mAttachedActivity;

    /**
     * The header views the activity had before this fragment, kept so that onDestroyView can put
     * them back.
     */
    private View mInitHeaderStartView;
    private View mInitHeaderEndView;

    @Override
    protected boolean canShowSNS() {
        return false;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof LayoutWrapperActivity) {
            mAttachedActivity = (LayoutWrapperActivity) context;
        } else {
            // Failing at attach time stops onCreateView from running on a host without the header
            // and page-size methods.
            throw new IllegalStateException("only LayoutWrapperActivity can use this fragment");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.passport_fragment_phone_account_quick_login, container, false);
        initViews(rootView);

        mAttachedActivity.getWindow().setBackgroundDrawableResource(R.color.black_20_percent);

        mInitHeaderStartView = mAttachedActivity.getHeaderStartView();
        mAttachedActivity.setHeaderStartView(null);

        mInitHeaderEndView = mAttachedActivity.getHeaderEndView();
        View newHeaderEndView = View.inflate(getContext(), R.layout.passport_layout_phone_accuount_quick_login_dialog_end_view, null);
        newHeaderEndView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        newHeaderEndView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mAttachedActivity.setHeaderEndView(newHeaderEndView);
        mAttachedActivity.setPageBackupGround(R.drawable.halfdialog_shape);
        // The dimension is cast to int, so a fractional pixel size is truncated.
        mAttachedActivity.setPageHeight((int) getResources().getDimension(R.dimen.passport_phone_account_quick_login_dialog_height), Gravity.BOTTOM);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        mAttachedActivity.getWindow().setBackgroundDrawableResource(R.color.passport_activity_bg_color);
        mAttachedActivity.setHeaderStartView(mInitHeaderStartView);
        mAttachedActivity.setHeaderEndView(mInitHeaderEndView);
        mAttachedActivity.setPageBackupGround(R.color.passport_activity_bg_color);
        // The height and gravity are reset to MATCH_PARENT at the top, not restored to whatever
        // the activity had before.
        mAttachedActivity.setPageHeight(ViewGroup.LayoutParams.MATCH_PARENT, Gravity.TOP);
        super.onDestroyView();
    }

}
