package com.xiaomi.jr.account;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.xiaomi.jr.common.utils.MifiLog;

import java.io.InputStream;
import java.net.URL;

/**
 * Loads the round avatar of the logged-in account from the avatar URL in its user data, off the
 * main thread; the last one is cached per user.
 */
public class AvatarLoader {
    static final String KEY_AVATAR_URL = "acc_avatar_url";

    public interface AvatarCallback {
        void onAvatarLoaded(Drawable drawable);
    }

    public static void load(final int size, final AvatarCallback callback) {
        // Read on the calling thread; the cache is looked up and filled under this user id.
        final String user = AccountManager2.getUserId();
        Drawable cached = DrawableCache.get(user);
        // A cached avatar answers on the calling thread; a fetched one, or null, on the new
        // "avatar" thread.
        if (cached != null) {
            callback.onAvatarLoaded(cached);
            return;
        }
        new Thread(() -> callback.onAvatarLoaded(fetch(user, size)), "avatar").start();
    }

    private static Drawable fetch(String user, int size) {
        Account account = AccountManager2.getAccount();
        Context context = AccountManager2.getContext();
        // The context exists only once an AccountManager2 call has kept one.
        if (account == null || context == null) {
            return null;
        }
        try {
            String url = AccountManager.get(context).getUserData(account, KEY_AVATAR_URL);
            if (TextUtils.isEmpty(url)) {
                return null;
            }
            Bitmap bitmap;
            // A blocking network read, which is why it runs off the main thread.
            try (InputStream in = new URL(url).openStream()) {
                bitmap = BitmapFactory.decodeStream(in);
            }
            // Data that decodes to no bitmap gives null and nothing is cached.
            if (bitmap == null) {
                return null;
            }
            Drawable drawable = CircleBitmapUtils.createCircleDrawable(bitmap, size);
            DrawableCache.put(user, drawable);
            return drawable;
        } catch (Exception e) {
            MifiLog.d("load avatar failed: " + e);
            return null;
        }
    }
}
