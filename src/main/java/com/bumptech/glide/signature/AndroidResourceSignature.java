/*
 * Builds a cache key from the app version key plus the night-mode bits of the current UI
 * configuration, so cached resources differ between day and night themes. obtain reads both values
 * from the Context. equals, hashCode and updateDiskCacheKey all use the same two fields, so the
 * in-memory keys and the disk keys agree.
 */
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

  private final int nightMode;
  private final Key applicationVersion;

  private AndroidResourceSignature(int uiMode, Key signature) {
    this.nightMode = uiMode;
    this.applicationVersion = signature;
  }

  @NonNull
  public static Key obtain(@NonNull Context context) {
    Key signature = AppVersionSignature.obtain(context);
    // Masking with UI_MODE_NIGHT_MASK keeps only the night bits, so changes to other uiMode bits,
    // such as the device type, leave the key unchanged.
    int uiMode = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
    return new AndroidResourceSignature(uiMode, signature);
  }

  @Override
  public boolean equals(Object o) {
    if (o instanceof AndroidResourceSignature) {
      AndroidResourceSignature other = (AndroidResourceSignature) o;
      return nightMode == other.nightMode
          && applicationVersion.equals(other.applicationVersion);
    }
    return false;
  }

  @Override
  public int hashCode() {
    return Util.hashCode(applicationVersion, nightMode);
  }

  @Override
  public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
    applicationVersion.updateDiskCacheKey(messageDigest);
    // The int goes in as four big-endian bytes after the version key's bytes. This order must stay
    // fixed, or keys already on disk will stop matching.
    messageDigest.update(ByteBuffer.allocate(4).putInt(nightMode).array());
  }
}
