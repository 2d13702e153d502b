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
  @NonNull private final String c;
  private final long d;
  private final int e;

  public MediaStoreSignature(@Nullable String value, long timestamp, int number) {
    // A null value is stored as an empty string, so null and "" give equal keys.
    this.c = value == null ? "" : value;
    this.d = timestamp;
    this.e = number;
  }

  @Override
  public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
    // Twelve bytes: the eight-byte long, then the four-byte int, both big-endian. The string bytes
    // follow.
    messageDigest.update(ByteBuffer.allocate(12).putLong(d).putInt(e).array());
    messageDigest.update(c.getBytes(CHARSET));
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || MediaStoreSignature.class != o.getClass()) return false;

    MediaStoreSignature signature = (MediaStoreSignature) o;

    if (d != signature.d) return false;
    if (e != signature.e) return false;
    return c.equals(signature.c);
  }

  @Override
  public int hashCode() {
    int result = c.hashCode();
    result = 31 * result + (int) (d ^ (d >>> 32));
    result = 31 * result + e;
    return result;
  }
}
