package com.xiaomi.jr.common.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;

import androidx.core.content.ContextCompat;

import com.xiaomi.jr.common.lifecycle.ForegroundMonitor;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

/**
 * Information about this app and other installed apps.
 */
public class AppInfoUtils2 {
    // Subjects of the public test certificates: the SDK's debug key and the platform test keys.
    private static final String DEBUG_SUBJECT = "CN=Android Debug";
    private static final String TEST_KEY_SUBJECT = "EMAILADDRESS=android@android.com";

    public static String getAppName(Context context) {
        ApplicationInfo info = context.getApplicationInfo();
        return String.valueOf(context.getPackageManager().getApplicationLabel(info));
    }

    public static String getAppPrefix(Context context) {
        String name = context.getPackageName();
        // The text after the last dot: "com.example.app" gives "app", and a name without dots is
        // returned whole.
        return name.substring(name.lastIndexOf('.') + 1);
    }

    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context, context.getPackageName(), 0);
        // Empty when the package info can't be read.
        return info != null ? info.versionName : "";
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context, context.getPackageName(), 0);
        // 0 when the package info can't be read.
        return info != null ? info.versionCode : 0;
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        return getPackageInfo(context, packageName, 0) != null;
    }

    public static boolean isSystemApp(Context context) {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_SYSTEM) != 0;
    }

    public static boolean isForeground() {
        return ForegroundMonitor.isInForeground();
    }

    public static boolean isAppVisible() {
        return ForegroundMonitor.isInForeground();
    }

    /**
     * Fingerprint use is allowed from Android M on.
     */
    public static boolean isAllowed() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * Scan-to-pay needs the system scanner of MIUI.
     */
    public static boolean supportsScanPay(Context context) {
        return DeviceUtils2.isMiui();
    }

    public static boolean needsAccountPermission(Activity activity) {
        // From Android O, GET_ACCOUNTS no longer grants access to other apps' accounts, so it is
        // only requested below O.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.O
                && ContextCompat.checkSelfPermission(activity, "android.permission.GET_ACCOUNTS")
                != PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Signed by a certificate that isn't one of the public test certificates.
     */
    public static boolean isReleaseSigned(Context context) {
        String[] subjects = getSignerSubjects(context);
        // No readable signer counts as not release-signed, so a failed read never passes as a
        // release.
        if (subjects.length == 0) {
            return false;
        }
        // One test signer among several is enough to fail.
        for (String subject : subjects) {
            if (isTestSubject(subject)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Signed by one of the public test certificates.
     */
    public static boolean isTestSigned(Context context) {
        for (String subject : getSignerSubjects(context)) {
            if (isTestSubject(subject)) {
                return true;
            }
        }
        return false;
    }

    private static boolean isTestSubject(String subject) {
        // Matches a substring of the subject's distinguished name.
        return subject.contains(DEBUG_SUBJECT) || subject.contains(TEST_KEY_SUBJECT);
    }

    @SuppressWarnings("deprecation")
    private static String[] getSignerSubjects(Context context) {
        PackageInfo info = getPackageInfo(context, context.getPackageName(), PackageManager.GET_SIGNATURES);
        Signature[] signatures = info != null ? info.signatures : null;
        if (signatures == null) {
            return new String[0];
        }
        String[] subjects = new String[signatures.length];
        // One unparsable certificate empties the whole result, which both callers treat as no
        // match.
        try {
            CertificateFactory factory = CertificateFactory.getInstance("X.509");
            for (int i = 0; i < signatures.length; i++) {
                X509Certificate cert = (X509Certificate) factory.generateCertificate(
                        new ByteArrayInputStream(signatures[i].toByteArray()));
                subjects[i] = cert.getSubjectX500Principal().toString();
            }
        } catch (Exception e) {
            return new String[0];
        }
        return subjects;
    }

    /**
     * Any lookup error, such as a package that isn't installed, becomes null.
     */
    private static PackageInfo getPackageInfo(Context context, String packageName, int flags) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, flags);
        } catch (Exception e) {
            return null;
        }
    }
}
