/*
 * Announcement strip whose text and "more" views come from its inflated XML children;
 * showAnnouncement makes it visible, shows the text and wires "more" to open a cancelable dialog
 * with the full text and one button that dismisses it.
 */
package com.norlatix.wallet.component;

import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.norlatix.common.component.SimpleDialogFragment;
import com.norlatix.wallet.platform.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class AnnouncementView extends LinearLayout {

    private TextView contentView;
    private TextView moreView;

    public AnnouncementView(Context context) {
        this(context, null);
    }

    public AnnouncementView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    /**
     * Inflates nothing itself, so the layout it is declared in must supply children with the
     * announcement_content and announcement_more ids.
     */
    public AnnouncementView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Must run after onFinishInflate has found the child views; each call replaces the previous
     * "more" listener with one bound to the new text.
     */
    public void showAnnouncement(final FragmentActivity activity, final String text) {
        this.setVisibility(View.VISIBLE);
        contentView.setText(text);
        this.moreView.setOnClickListener(v -> {
            final SimpleDialogFragment.Builder builder = new SimpleDialogFragment.Builder(1);
            builder.setTitle(getResources().getString(R.string.norlatix_announcement_title));
            builder.setMessage(text);
            final SimpleDialogFragment fragment = builder.create();
            fragment.setPositiveButton(R.string.norlatix_announcement_know, new DialogInterface.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(DialogInterface dialog, int which) {
                    fragment.dismiss();
                    // Tracking is reported after the dismiss, for the dialog and the pressed
                    // button.
                    SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                }
            });
            fragment.setCancelable(true);
            // The fixed tag names the dialog in the activity's fragment manager.
            fragment.show(activity.getSupportFragmentManager(), "dialogAnnouncement");
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        contentView = findViewById(R.id.announcement_content);
        moreView = findViewById(R.id.announcement_more);
    }

}
