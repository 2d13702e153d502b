package com.miui.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import com.miui.share.chooser.ShareChooserActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class ShareChooserTest {
    /** MiuiShare holds its result listener weakly: the test keeps it. */
    private OnShareResultListener shareResultListener;

    private static Intent textShare(String url) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_TEXT, "see " + url);
        share.putExtra(ShareIntent.EXTRA_URL, url);
        return share;
    }

    @Test
    public void showShareChooserStartsTheChooserWithTheIntentAndConfig() {
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        assertFalse(MiuiShare.showShareChooser(activity, textShare("https://a.example/x"), null));

        assertTrue(MiuiShare.showShareChooser(activity, textShare("https://a.example/x"), new Bundle()));
        Intent started = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareChooserActivity.class.getName(), started.getComponent().getClassName());
        Intent share = started.getParcelableExtra(ShareIntent.EXTRA_SHARE_INTENT);
        assertEquals("https://a.example/x", share.getStringExtra(ShareIntent.EXTRA_URL));
    }

    @Test
    public void chooserListsOnlyAvailableChannelsAndCopiesTheLink() {
        Intent chooser = new Intent();
        chooser.putExtra(ShareIntent.EXTRA_SHARE_INTENT, textShare("https://a.example/x"));
        chooser.putExtra(ShareIntent.EXTRA_SHARE_CONFIG, new Bundle());
        ShareChooserActivity activity = Robolectric.buildActivity(ShareChooserActivity.class, chooser).create().get();

        // no WeChat, QQ or Weibo app here: copy link and the system sheet remain
        android.view.ViewGroup content = activity.findViewById(android.R.id.content);
        ListView channels = (ListView) content.getChildAt(0);
        assertEquals(2, channels.getAdapter().getCount());
        assertEquals("Copy link", channels.getAdapter().getItem(0).toString());
        assertEquals("More", channels.getAdapter().getItem(1).toString());

        channels.performItemClick(null, 0, 0);
        ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("https://a.example/x", cm.getPrimaryClip().getItemAt(0).getText().toString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void chooserWithoutShareIntentFinishes() {
        ShareChooserActivity activity = Robolectric.buildActivity(ShareChooserActivity.class, new Intent()).create().get();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void qqShareHandsTheShareToQqAndReportsItsResult() {
        android.content.pm.PackageManager pm = org.robolectric.RuntimeEnvironment.getApplication().getPackageManager();
        android.content.ComponentName qq = new android.content.ComponentName("com.tencent.mobileqq", "com.tencent.mobileqq.Main");
        Shadows.shadowOf(pm).addActivityIfNotPresent(qq);
        android.content.IntentFilter launcher = new android.content.IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        Shadows.shadowOf(pm).addIntentFilterForActivity(qq, launcher);
        final java.util.List<String> results = new java.util.ArrayList<>();
        shareResultListener = (name, result) -> results.add(name + " " + result);
        MiuiShare.setOnShareResultListener(shareResultListener);

        Intent share = textShare("https://a.example/x");
        share.putExtra("com.miui.share.extra.app_id", "qq-app");
        share.putExtra("com.miui.share.extra.flag", 65540);
        org.robolectric.android.controller.ActivityController<com.miui.share.qq.QQShareActivity> page =
                Robolectric.buildActivity(com.miui.share.qq.QQShareActivity.class, share).setup();
        org.robolectric.shadows.ShadowActivity.IntentForResult toQq = Shadows.shadowOf(page.get()).getNextStartedActivityForResult();
        assertEquals(10103, toQq.requestCode);
        assertEquals("https://a.example/x", toQq.intent.getStringExtra("targetUrl"));

        Shadows.shadowOf(page.get()).receiveResult(toQq.intent, Activity.RESULT_OK, new Intent());
        assertTrue(page.get().isFinishing());
        assertEquals(1, results.size());
        assertTrue(results.get(0), results.get(0).endsWith(" 0"));
    }

    @Test
    public void severalImagesReachTheSystemSheetAsSeveral() {
        java.util.ArrayList<android.net.Uri> images = new java.util.ArrayList<>();
        images.add(android.net.Uri.parse("content://images/1"));
        images.add(android.net.Uri.parse("content://images/2"));
        Intent share = new Intent(Intent.ACTION_SEND_MULTIPLE);
        share.setType("image/*");
        share.putParcelableArrayListExtra(Intent.EXTRA_STREAM, images);
        Intent chooser = new Intent();
        chooser.putExtra(ShareIntent.EXTRA_SHARE_INTENT, share);
        chooser.putExtra(ShareIntent.EXTRA_SHARE_CONFIG, new Bundle());
        ShareChooserActivity activity = Robolectric.buildActivity(ShareChooserActivity.class, chooser).create().get();

        android.view.ViewGroup content = activity.findViewById(android.R.id.content);
        ListView channels = (ListView) content.getChildAt(0);
        assertEquals("More", channels.getAdapter().getItem(0).toString());
        channels.performItemClick(null, 0, 0);
        Intent sent = Shadows.shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, sent.getAction());
        assertEquals(images, sent.getParcelableArrayListExtra(Intent.EXTRA_STREAM));
    }
}
