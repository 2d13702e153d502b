package com.miui.share;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Patterns;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;

/**
 * Reads a share intent (title, text, link, images) and hands it to a share channel.
 */
public class ShareUtils {

    /** A channel that shares by image URIs. */
    public interface UriShareHandler {
        boolean share(String title, String summary, String targetUrl, ArrayList<Uri> imageUris,
                      ArrayList<Uri> imageOtherUris);
    }

    /** A channel that shares decoded images. */
    public interface BitmapShareHandler {
        boolean share(String title, String defaultTitle, String longUrl, List<String> shortUrls,
                      List<Bitmap> bitmaps);
    }

    public static boolean isActivityAvailable(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    /**
     * A copy of the intent as ACTION_SEND (ACTION_SEND_MULTIPLE kept as is) with no target.
     */
    public static Intent newShareIntent(Intent intent) {
        Intent shareIntent = new Intent(intent);
        shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE.equals(intent.getAction())
                ? Intent.ACTION_SEND_MULTIPLE : Intent.ACTION_SEND);
        shareIntent.setComponent(null);
        shareIntent.setPackage(null);
        return shareIntent;
    }

    /**
     * Starts the intent in the given app (and class when given); false when it can't be started.
     */
    public static boolean shareIntent(Intent intent, String packageName, String className, Activity activity) {
        if (!isActivityAvailable(activity)) {
            return false;
        }
        if (!TextUtils.isEmpty(className)) {
            intent.setClassName(packageName, className);
        } else {
            intent.setPackage(packageName);
        }
        try {
            activity.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    public static boolean shareIntent(Activity activity, Intent intent, UriShareHandler handler, boolean otherImages) {
        if (!isActivityAvailable(activity) || intent == null) {
            return false;
        }
        ArrayList<Uri> images = getImageUris(intent);
        return handler.share(getTitle(intent), getText(intent), getUrl(intent), images,
                otherImages ? images : new ArrayList<Uri>());
    }

    public static boolean shareIntent(Activity activity, Intent intent, BitmapShareHandler handler) {
        if (!isActivityAvailable(activity) || intent == null) {
            return false;
        }
        List<Bitmap> bitmaps = new ArrayList<>();
        for (Uri uri : getImageUris(intent)) {
            try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
                Bitmap bitmap = in != null ? BitmapFactory.decodeStream(in) : null;
                if (bitmap != null) {
                    bitmaps.add(bitmap);
                }
            } catch (Exception e) {
                // an unreadable image is left out
            }
        }
        List<String> urls = new ArrayList<>();
        String url = getUrl(intent);
        if (url != null) {
            urls.add(url);
        }
        return handler.share(getTitle(intent), getText(intent), url, urls, bitmaps);
    }

    public static ArrayList<String> getUrlsFromUris(List<Uri> uris) {
        ArrayList<String> urls = new ArrayList<>();
        if (uris != null) {
            for (Uri uri : uris) {
                urls.add(uri.toString());
            }
        }
        return urls;
    }

    public static Drawable getApplicationIcon(Context context, String packageName) {
        try {
            return context.getPackageManager().getApplicationIcon(packageName);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static CharSequence getApplicationName(Context context, String packageName) {
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo info = pm.getApplicationInfo(packageName, 0);
            return pm.getApplicationLabel(info);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static boolean isApplicationInstalled(Context context, String packageName) {
        if (context == null || TextUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private static String getTitle(Intent intent) {
        String title = intent.getStringExtra(Intent.EXTRA_TITLE);
        return title != null ? title : intent.getStringExtra(Intent.EXTRA_SUBJECT);
    }

    private static String getText(Intent intent) {
        CharSequence text = intent.getCharSequenceExtra(Intent.EXTRA_TEXT);
        return text != null ? text.toString() : null;
    }

    /**
     * The first web link in the text.
     */
    private static String getUrl(Intent intent) {
        String text = getText(intent);
        if (text == null) {
            return null;
        }
        Matcher matcher = Patterns.WEB_URL.matcher(text);
        return matcher.find() ? matcher.group() : null;
    }

    private static ArrayList<Uri> getImageUris(Intent intent) {
        ArrayList<Uri> uris = new ArrayList<>();
        if (Intent.ACTION_SEND_MULTIPLE.equals(intent.getAction())) {
            ArrayList<Uri> list = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
            if (list != null) {
                uris.addAll(list);
            }
        } else {
            Uri uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
            if (uri != null) {
                uris.add(uri);
            }
        }
        return uris;
    }
}
