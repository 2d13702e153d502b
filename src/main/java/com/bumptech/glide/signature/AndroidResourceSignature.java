package com.bumptech.glide.signature;

import android.content.Context;
import android.content.res.Configuration;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.util.Util;

import java.nio.ByteBuffer;
import java.security.MessageDigest;

/**
 * A key that combines the app version signature with whether or not night mode is active, so that
 * changing the night mode produces a new signature.
 */
public final class AndroidResourceSignature implements Key {

  /**
   * Only the night-mode bits of uiMode are kept, so other configuration changes leave this key
   * unchanged.
   */
  private final int c;
  private final Key d;

  private AndroidResourceSignature(int uiMode, Key signature) {
    this.c = uiMode;
    this.d = signature;
  }

  @NonNull
  public static Key a(@NonNull Context context) {
    Key signature = AppVersionSignature.b(context);
    int uiMode = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
    return new AndroidResourceSignature(uiMode, signature);
  }

  @Override
  public boolean equals(Object o) {
    if (o instanceof AndroidResourceSignature) {
      AndroidResourceSignature other = (AndroidResourceSignature) o;
      return c == other.c
          && d.equals(other.d);
    }
    return false;
  }

  @Override
  public int hashCode() {
    return Util.hashCode(d, c);
  }

  @Override
  public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
    d.updateDiskCacheKey(messageDigest);
    // The mode is appended as four big-endian bytes after the version digest, so the digest
    // changes when either field does.
    messageDigest.update(ByteBuffer.allocate(4).putInt(c).array());
  }
}
