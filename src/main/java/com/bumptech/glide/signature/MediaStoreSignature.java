/*
 * Identifies a media item by its mime type, modification date and orientation, so a change to any
 * one of them gives a different key. The digest, equals and hashCode all cover the same three
 * fields.
 */
package com.bumptech.glide.signature;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.load.Key;

import java.nio.ByteBuffer;
import java.security.MessageDigest;

/**
 * A key made of a string, a long and an int value.
 */
public class MediaStoreSignature implements Key {
  @NonNull private final String mimeType;
  private final long dateModified;
  private final int orientation;

  public MediaStoreSignature(@Nullable String mimeType, long dateModified, int orientation) {
    // A null mimeType is stored as an empty string, so null and "" give equal keys.
    this.mimeType = mimeType == null ? "" : mimeType;
    this.dateModified = dateModified;
    this.orientation = orientation;
  }

  @Override
  public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
    // The buffer is twelve bytes: eight for the long date, then four for the int orientation, both
    // big-endian. The mime type bytes follow in a separate update.
    messageDigest.update(ByteBuffer.allocate(12).putLong(dateModified).putInt(orientation).array());
    messageDigest.update(mimeType.getBytes(CHARSET));
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    // The exact class must match, so an instance of a subclass never equals a MediaStoreSignature.
    if (o == null || MediaStoreSignature.class != o.getClass()) return false;

    MediaStoreSignature signature = (MediaStoreSignature) o;

    if (dateModified != signature.dateModified) return false;
    if (orientation != signature.orientation) return false;
    return mimeType.equals(signature.mimeType);
  }

  @Override
  public int hashCode() {
    int result = mimeType.hashCode();
    // XORing the high and low halves folds the 64-bit date into 32 bits, the same way
    // Long.hashCode does.
    result = 31 * result + (int) (dateModified ^ (dateModified >>> 32));
    result = 31 * result + orientation;
    return result;
  }
}
