package com.miui.share.chooser;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.miui.share.ShareDelegate;
import com.miui.share.ShareDelegateManager;
import com.miui.share.ShareIntent;
import com.miui.share.ShareType;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the share channels available for the intent (WeChat, moments, QQ, Qzone, Weibo, copy link,
 * system) and shares through the one picked.
 */
public class ShareChooserActivity extends Activity {
    /**
     * The order here is the order of the rows in the list.
     */
    private static final int[] FLAGS = {
            ShareType.SHARE_FLAG_WECHAT_SDK, ShareType.SHARE_FLAG_WECHAT_SDK_TIMELINE,
            ShareType.SHARE_FLAG_QQ_SDK, ShareType.SHARE_FLAG_QQ_SDK_QZONE,
            ShareType.SHARE_FLAG_WEIBO_SDK, ShareType.SHARE_FLAG_COPY_LINK, ShareType.SHARE_FLAG_DEFAULT};

    /**
     * Kept in step with titles: entry i of both is row i, and the click handler looks up the
     * delegate by row position.
     */
    private final List<ShareDelegate> delegates = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Intent chooserIntent = getIntent();
        Bundle configuration = chooserIntent.getBundleExtra(ShareIntent.EXTRA_SHARE_CONFIG);
        Intent shareIntent = chooserIntent.getParcelableExtra(ShareIntent.EXTRA_SHARE_INTENT);
        // Without both extras there is nothing to share, so the screen closes at once.
        if (configuration == null || shareIntent == null) {
            finish();
            return;
        }
        List<CharSequence> titles = new ArrayList<>();
        for (int flag : FLAGS) {
            ShareDelegate delegate = ShareDelegateManager.newShareDelegate(flag, configuration, this);
            // A channel that cannot be created, or cannot take this intent, gets no row. If every
            // channel is dropped, the list is empty and the screen stays open.
            if (delegate != null && delegate.isShareAvailable(shareIntent)) {
                delegates.add(delegate);
                // A channel without a title is listed under its flag number.
                titles.add(delegate.getTitle() != null ? delegate.getTitle() : String.valueOf(flag));
            }
        }
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, titles));
        list.setOnItemClickListener((parent, view, position, id) -> {
            ShareDelegate delegate = delegates.get(position);
            ShareDelegateManager.setChosenShareDelegate(delegate);
            delegate.share(shareIntent);
            // The screen closes whether share() succeeds or not.
            finish();
        });
        setContentView(list);
    }
}
