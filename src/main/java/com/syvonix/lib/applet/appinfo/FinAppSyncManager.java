/*
 * Brings an applet's local files up to date before it opens, doing the work on a background thread
 * and reporting the outcome to a FinSimpleCallback on the UI thread. syncMiniApp compares the
 * applet's version, type and md5 with the record saved after the last sync (isOpenNewVersionApp),
 * and redoes nothing when they match. When the package manager reports packages, the work is
 * either handed to it or limited to resetting the source directory and record. Otherwise the
 * applet zip, taken from assets or from appPath, is extracted into the source directory.
 * writeFinAppUnzippedInfoToFile then stores the new record, so the next comparison treats these
 * files as current.
 */
package com.syvonix.lib.applet.appinfo;

import android.content.Context;

import com.syvonix.lib.applet.client.FinAppInfo;
import com.syvonix.lib.applet.client.FinAppTrace;
import com.syvonix.lib.applet.main.AppletRuntime;
import com.syvonix.lib.applet.model.FinAppUnzippedInfo;
import com.syvonix.lib.applet.modules.callback.FinSimpleCallback;
import com.syvonix.lib.applet.display.AnkoAsync;
import com.syvonix.lib.applet.display.WeakRefHolder;
import com.syvonix.lib.applet.modules.packages.IPackageManager;
import com.syvonix.lib.applet.rest.model.Package;
import com.syvonix.lib.applet.utils.AppletStoreUtils;
import com.syvonix.lib.applet.utils.FileUtils;
import com.syvonix.lib.applet.utils.HashUtils;
import com.syvonix.lib.applet.utils.UnzipCallback;
import com.syvonix.lib.applet.utils.ZipUtil;

import kotlin.Metadata;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@Metadata(bv = { 1, 0, 3 }, d1 = { "" }, d2 = {
		"Lcom/syvonix/lib/applet/sync/FinAppSyncManager;", "", "()V", "isOpenNewVersionApp", "", "context", "Landroid/content/Context;", "appId", "", "appType", "appVersion", "appMd5", "finAppStoreName", "frameworkVersion", "syncMiniApp", "", "appInfo", "Lcom/syvonix/lib/applet/client/FinAppInfo;", "callback", "Lcom/syvonix/lib/applet/modules/callback/FinSimpleCallback;",
		"writeFinAppUnzippedInfoToFile", "Companion", "finapplet_release" }, k = 1, mv = { 1, 1, 16 })
public final class FinAppSyncManager {

	// Returns true when no record exists for this store, framework version and appId, or when
	// version, type or md5 differs from it; areEqual treats two nulls as equal. Example: stored
	// version "1.0.1" against current "1.0.2" gives true even when the md5 is identical.
	private boolean isOpenNewVersionApp(Context context, String appId, String appType, String appVersion, String appMd5, String finAppStoreName, String frameworkVersion) {

		FinAppUnzippedInfo finAppUnzippedInfo = AppletStoreUtils.getUnzippedInfo(context, finAppStoreName, frameworkVersion, appId);
		if (finAppUnzippedInfo == null) {
			return true;
		}
		return !(Intrinsics.areEqual(finAppUnzippedInfo.getAppVersion(), appVersion) && Intrinsics.areEqual(finAppUnzippedInfo.getAppType(),
				appType) && Intrinsics.areEqual(finAppUnzippedInfo.getAppMd5(), appMd5));
	}

	// Saves the four fields under the same store, framework version and appId key that
	// isOpenNewVersionApp reads, so a later call with the same values returns false.
	private void writeFinAppUnzippedInfoToFile(final Context context, final String appId, final String appType, final String appVersion, final String appMd5, final String finAppStoreName, final String frameworkVersion) {

		FinAppUnzippedInfo finAppUnzippedInfo = new FinAppUnzippedInfo(appId, appType, appVersion, appMd5);
		AppletStoreUtils.saveUnzippedInfo(context, finAppStoreName, frameworkVersion, appId, finAppUnzippedInfo);
	}

	// Returns at once and delivers the outcome later through callback; a null argument throws from
	// the checks below.
	public final void syncMiniApp(@NotNull final Context context, @NotNull final FinAppInfo appInfo, @NotNull final FinSimpleCallback<Object> callback) {
		Intrinsics.checkParameterIsNotNull(context, "context");
		Intrinsics.checkParameterIsNotNull(appInfo, "appInfo");
		Intrinsics.checkParameterIsNotNull(callback, "callback");

		// Every branch below ends here: the result is posted to the UI thread, where true becomes
		// onSuccess(null) and false becomes onError(-1, null).
		final Function1<Boolean, Unit> resultHandler = new Function1<Boolean, Unit>() {
			public void notifyResult(final boolean success) {
				AnkoAsync.runOnUiThread(context, new Function1<Context, Unit>() {
					public void handle(@NotNull Context receiver) {
						Intrinsics.checkParameterIsNotNull(receiver, "$receiver");
						if (success) {
							callback.onSuccess(null);
						} else {
							callback.onError(-1, null);
						}
					}

					@Override
					public Unit invoke(Context context) {
						handle(context);
						return Unit.INSTANCE;
					}
				});
			}

			@Override
			public Unit invoke(Boolean result) {
				notifyResult(result);
				return Unit.INSTANCE;
			}
		};

		// Runs runSync on a background thread through AnkoAsync.
		AnkoAsync.doAsync$default(this, null, new Function1<WeakRefHolder<FinAppSyncManager>, Unit>() {

			private void runSync(@NotNull WeakRefHolder<FinAppSyncManager> asyncContext) {
				// A null id, type, version or md5 becomes an empty string, so the comparisons and
				// the directory lookup get non-null values; appPath stays null and is checked
				// later.
				String appId = appInfo.getAppId();
				if (appId == null)
					appId = "";
				String appType = appInfo.getAppType();
				if (appType == null)
					appType = "";
				String appVersion = appInfo.getAppVersion();
				if (appVersion == null)
					appVersion = "";
				String md5 = appInfo.getMd5();
				if (md5 == null)
					md5 = "";
				String appPath = appInfo.getAppPath();
				final String storeName = appInfo.getFinStoreConfig().getStoreName();
				boolean fromAssets = AppletRuntime.Companion.isLocalAssetsApp(appInfo);
				final String frameworkVersion = appInfo.getFrameworkVersion();

				List<Package> packages = appInfo.getPackages();
				IPackageManager packageManager;
				packageManager = AppletRuntime.Companion.getPackageManager();

				// This is the extraction target. It is deleted before a fresh unzip or after a
				// version change, so files from an older version are not left beside the new ones.
				File miniAppSourceDir = AppletStoreUtils.getMiniAppSourceDir(context, storeName, frameworkVersion, appId);
				String destPath = miniAppSourceDir.getAbsolutePath();

				// In package mode nothing is unzipped here. A null or empty package list fails,
				// and assets apps are delegated with resultHandler as their callback. Other apps
				// only clear the source directory and save the new record when the version
				// changed, and they succeed either way.
				if (packageManager.hasPackages()) {
					if (packages == null || packages.isEmpty()) {
						resultHandler.invoke(false);
					} else if (fromAssets) {
						packageManager.getLocalAssetsPackages(packages, resultHandler);
					} else {
						if (isOpenNewVersionApp(context, appId, appType, appVersion, md5, storeName, frameworkVersion)) {
							FileUtils.deleteFile(destPath);
							writeFinAppUnzippedInfoToFile(context, appId, appType, appVersion, md5, storeName, frameworkVersion);
							resultHandler.invoke(true);
						} else {
							resultHandler.invoke(true);
						}
					}
				} else {
					// When version, type and md5 are all unchanged, the earlier extraction is
					// reused as it is.
					if (!isOpenNewVersionApp(context, appId, appType, appVersion, md5, storeName, frameworkVersion)) {
						// 这一种情况是不管是因为打开新的应用还是旧的应用,如果是新的应用和旧的应用版本一致且md5一样那么就不用重新解压一次了,直接使用
						FinAppTrace.d("FinAppSyncManager", "The applet archive file does not need to be unzipped once again");
						resultHandler.invoke(true);
						return;
					}

					String zipPath;
					if (fromAssets) {
						// An assets app is read from "<appId>.zip" in the app's assets and first
						// copied into the applet cache directory; any IOException sets zipPath to
						// null, which fails below.
						String appFileName = appId + ".zip";
						InputStream inputStream;
						String finappletCacheDir = null;

						try {
							inputStream = context.getAssets().open(appFileName);
							finappletCacheDir = AppletStoreUtils.getMiniAppCacheDir(context, appInfo);
							zipPath = finappletCacheDir + appFileName;
							FileUtils.copyStreamToFile(inputStream, zipPath);
						} catch (IOException e) {
							e.printStackTrace();
							zipPath = null;
						}

					} else {
						zipPath = appPath;
					}

					// A null or whitespace-only path fails, for example a missing appPath or "  ".
					if (zipPath == null || StringsKt.isBlank(zipPath)) {
						resultHandler.invoke(false);
					} else {
						FileUtils.deleteFile(destPath);

						// Progress codes 103 and 104 are reported before and after the extraction.
						callback.onProgress(103, null);

						String destFile = destPath;
						// Derived from appId alone, so the same applet always gets the same value;
						// it is passed to unzip as its secret argument.
						String secret = HashUtils.hash("miniprogram" + appId);
						// Final copies are needed because the anonymous callback cannot capture
						// locals that were reassigned above.
						final String unzippedAppId = appId;
						final String unzippedAppType = appType;
						final String unzippedAppVersion = appVersion;
						final String unzippedMd5 = md5;
						UnzipCallback unzipCallback = new UnzipCallback() {
							@Override public void onFailure(@Nullable String msg) {
								FinAppTrace.d("FinAppSyncManager", "onFailure : " + msg);
								resultHandler.invoke(false);
							}

							@Override public void onStarted() {
								FinAppTrace.d("FinAppSyncManager", "onStarted");
							}

							// The record is saved only on success, so after a failed unzip the
							// next sync still sees a changed version and extracts again.
							@Override public void onSuccess() {
								FinAppTrace.d("FinAppSyncManager", "onSuccess");
								callback.onProgress(104, null);
								resultHandler.invoke(true);
								writeFinAppUnzippedInfoToFile(context, unzippedAppId, unzippedAppType, unzippedAppVersion, unzippedMd5, storeName, frameworkVersion);
							}
						};
						ZipUtil.unzip(zipPath, destFile, secret, null, unzipCallback);
					}
				}
			}

			@Override
			public Unit invoke(WeakRefHolder<FinAppSyncManager> holder) {
				runSync(holder);
				return Unit.INSTANCE;
			}
		}, 1, null);
	}

	// Has no members; the static block creates one instance and keeps no reference to it.
	public static final class Companion {
		private Companion() {
		}

		public Companion(DefaultConstructorMarker marker) {
			this();
		}
	}

	static {
		new Companion(null);
	}
}
