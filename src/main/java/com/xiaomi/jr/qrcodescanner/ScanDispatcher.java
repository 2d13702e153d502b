/*
 * Routes decoded scan text through an ordered list of handlers that classify it. If the caller
 * asked for the matched type, dispatch reports a ScanResult to the callback stored in
 * ScannerManager and finishes the activity. Otherwise the matching handler acts in-app with a
 * dialog, deeplink, app launch or pay flow, and the activity stays under its control. The exec
 * runnable is passed into handlers, and their dialogs run it when the user backs out. Handlers
 * read ScannerManager's trusted prefixes and URL checker, so both must be configured before
 * dispatch.
 */
package com.xiaomi.jr.qrcodescanner;

import android.text.TextUtils;

import com.miui.supportlite.app.Activity;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.xiaomi.jr.qrcodescanner.ScannerManager.ScanCallback;
import com.xiaomi.jr.qrcodescanner.ScannerManager.ScanResult;

import java.util.ArrayList;
import java.util.List;

public class ScanDispatcher {

    /**
     * Order matters because the first match wins. TEXT matches everything and must stay last.
     * SCAN_PAY sits before TRUSTED_URL, so URLs with a trusted prefix reach the pay flow even if
     * the checker also trusts them. TRUSTED_URL and UNTRUSTED_URL are complementary for any text
     * containing "://".
     */
    private static List<ScanHandler> handlers = new ArrayList<>();

    static {
        handlers.add(new ScanHandler(ScanResult.TYPE_WECHAT) {
            @Override
            boolean matches(String result) {
                return QrCodeHelper.isWechatUrl(result);
            }

            @Override
            void handle(String result, Activity activity, Runnable exec) {
                QrCodeHelper.showOpenWechatDialog(activity,
                        (dialog, which) -> {
                            // The positive button (confirm) finishes the scanner, while the
                            // negative button runs exec to continue.
                            activity.finish();
                            SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                        },
                        (dialog, which) -> {
                            exec.run();
                            SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                        }
                );
            }
        });

        handlers.add(new ScanHandler(ScanResult.TYPE_MI_QRPAY) {
            @Override
            boolean matches(String result) {
                return QrCodeHelper.isMiQrPayUrl(result);
            }

            @Override
            void handle(String result, Activity activity, Runnable exec) {
                QrCodeHelper.openInApp(activity, result);
                activity.finish();
            }
        });

        handlers.add(new ScanHandler(ScanResult.TYPE_SCAN_PAY) {
            @Override
            boolean matches(String result) {
                return QrCodeHelper.isUrl(result) && ScannerManager.matchesTrustedPrefix(result);
            }

            @Override
            void handle(String result, Activity activity, Runnable exec) {
                // When the feature check fails, nothing happens: no dialog is shown and the
                // activity is not finished.
                if (ScanPayHelper.isScanPaySupported(activity)) {
                    ScanPayHelper.startScanPay(activity, result);
                }
            }
        });

        handlers.add(new ScanHandler(ScanResult.TYPE_TRUSTED_URL) {
            @Override
            boolean matches(String result) {
                return QrCodeHelper.isUrl(result) && ScannerManager.getUrlChecker()
                        .isTrusted(result);
            }

            @Override
            void handle(String result, Activity activity, Runnable exec) {
                QrCodeHelper.openDeeplink(activity, result);
                activity.finish();
            }
        });

        handlers.add(new ScanHandler(ScanResult.TYPE_UNTRUSTED_URL) {
            @Override
            boolean matches(String result) {
                return QrCodeHelper.isUrl(result) && !ScannerManager.getUrlChecker()
                        .isTrusted(result);
            }

            @Override
            void handle(String result, Activity activity, Runnable exec) {
                QrCodeHelper.showUntrustedUrlDialog(activity, result);
            }
        });

        handlers.add(new ScanHandler(ScanResult.TYPE_TEXT) {
            @Override
            boolean matches(String result) {
                return true;
            }

            @Override
            void handle(String result, Activity activity, Runnable exec) {
                QrCodeHelper.showUnsupportedDialog(activity, result,
                        (dialog1, which) -> {
                            exec.run();
                            SensorsDataAutoTrackHelper.trackDialog(dialog1, which);
                        }
                );
            }
        });
    }

    /**
     * A result of -1 means a handler or the error dialog already took over, so the callback is not
     * notified and the activity is not finished here.
     */
    public static void dispatch(int[] callerChargeTypes, String result, Activity activity,
                                Runnable exec) {
        int type = resolveType(callerChargeTypes, result, activity, exec);
        if (type != -1) {
            ScanCallback callback = ScannerManager.getCallback();
            if (callback != null) {
                callback.onResult(new ScanResult(result, type));
            }
            activity.finish();
        }
    }

    private static int resolveType(int[] callerChargeTypes, String result, Activity activity,
                                   Runnable exec) {
        // TYPE_ALL counts only as the sole element. With {0, 2} the list holds 0 and 2, and since
        // no handler has type 0, only trusted URLs are returned. A null or empty array leaves
        // supportAll false and the list empty, so every result is handled in-app.
        List<Integer> callerChargeTypeList = new ArrayList<>();
        boolean supportAll = false;
        if (callerChargeTypes != null && callerChargeTypes.length > 0) {
            if (callerChargeTypes.length == 1 && callerChargeTypes[0] == ScanResult.TYPE_ALL) {
                supportAll = true;
            } else {
                for (int callerChargeType : callerChargeTypes) {
                    callerChargeTypeList.add(callerChargeType);
                }
            }
        }
        if (!TextUtils.isEmpty(result)) {
            for (ScanHandler handler : handlers) {
                if (handler.matches(result)) {
                    // A type the caller claimed is returned without running the handler. Otherwise
                    // the handler acts, and -1 stops dispatch from finishing the activity.
                    if (supportAll || callerChargeTypeList.contains(handler.type)) {
                        return handler.type;
                    }
                    handler.handle(result, activity, exec);
                    return -1;
                }
            }
            return -1;
        } else {
            // Null or empty text skips the handlers and shows the failure dialog, whose button
            // runs exec.
            QrCodeHelper.showErrorDialog(activity, R.string.scan_failure_message,
                    (dialog, which) -> {
                        exec.run();
                        SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                    }
            );
            return -1;
        }
    }

    /**
     * type is the ScanResult constant reported when the caller claims it. matches decides
     * classification, and handle is used only when the caller did not claim the type.
     */
    private static abstract class ScanHandler {

        int type;

        ScanHandler(int type) {
            this.type = type;
        }

        abstract boolean matches(String result);

        abstract void handle(String result, Activity activity, Runnable exec);
    }
}
