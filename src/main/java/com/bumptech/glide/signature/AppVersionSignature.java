package com.bumptech.glide.signature;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.bumptech.glide.load.Key;

import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * Produces a key from the application's version code as reported by the package manager, cached
 * per package name. In the case that the version code cannot be found, a random UUID is used
 * instead and kept in memory until the process is killed.
 */
public final class AppVersionSignature {
  private static final String TAG = "AppVersionSignature";
  private static final ConcurrentMap<String, Key> PACKAGE_NAME_TO_KEY = new ConcurrentHashMap<>();

  private AppVersionSignature() {
    // Utility class.
  }

  @VisibleForTesting
  static void reset() {
    // Empties the cache, so the next obtain call queries the package manager again.
    PACKAGE_NAME_TO_KEY.clear();
  }

  @NonNull
  public static Key obtain(@NonNull Context context) {
    String packageName = context.getPackageName();
    // Keys are cached per package name, so the package manager is normally queried once per
    // package.
    Key result = PACKAGE_NAME_TO_KEY.get(packageName);
    if (result == null) {
      result = obtainVersionSignature(context);
      // Two threads may both build a key. putIfAbsent keeps the first one stored and both callers
      // return it, so a UUID fallback stays fixed for the process.
      Key alreadyInCache = PACKAGE_NAME_TO_KEY.putIfAbsent(packageName, result);
      if (alreadyInCache != null) {
        result = alreadyInCache;
      }
    }
    return result;
  }

  @NonNull
  private static Key obtainVersionSignature(@NonNull Context context) {
    @Nullable PackageInfo info = getPackageInfo(context);
    String versionCode = getVersionCode(info);
    return new ObjectKey(versionCode);
  }

  @NonNull
  private static String getVersionCode(@Nullable PackageInfo info) {
    // Without package info a random UUID is used, so the key matches nothing from an earlier
    // process run.
    return info != null ? String.valueOf(info.versionCode) : UUID.randomUUID().toString();
  }

  @Nullable
  private static PackageInfo getPackageInfo(@NonNull Context context) {
    try {
      return context.getPackageManager().getPackageInfo(context.getPackageName(), 0 /*flags*/);
    } catch (PackageManager.NameNotFoundException e) {
      Log.e(TAG, "Cannot resolve info for" + context.getPackageName(), e);
    }
    return null;
  }
}
