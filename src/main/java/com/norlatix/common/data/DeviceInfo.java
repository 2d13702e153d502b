package com.norlatix.common.data;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.norlatix.common.util.MiuiUtils;
import com.norlatix.common.util.PackageUtils;
import com.norlatix.core.runtime.BundleActivator;

import java.util.List;
import java.util.Locale;

/**
 * What the payment requests tell the server about the device and the app. Values the app may not
 * read without a permission are left empty.
 */
public final class DeviceInfo {
    private static final int NETWORK_NONE = 0;
    private static final int NETWORK_WIFI = 1;
    private static final int NETWORK_MOBILE = 2;

    private static Context sContext;
    private static final DeviceInfo INSTANCE = new DeviceInfo();

    private DeviceInfo() {
    }

    public static void init(Context context) {
        sContext = context.getApplicationContext();
    }

    private static Context context() {
        return sContext != null ? sContext : BundleActivator.getAppContext();
    }

    public static Context getAppContext() {
        return context();
    }

    public static DeviceInfo getInstance() {
        return INSTANCE;
    }

    /** Dialogs take the screen width less a margin on each side, at most 400dp. */
    public int getDialogWidth() {
        DisplayMetrics metrics = context().getResources().getDisplayMetrics();
        return Math.min(metrics.widthPixels - (int) (32 * metrics.density), (int) (400 * metrics.density));
    }

    /** The tasks of a stopped screen keep running, so their result is there when it returns. */
    public static boolean isPreservingTasksOnStop() {
        return true;
    }

    public int getScreenWidth() {
        return context().getResources().getDisplayMetrics().widthPixels;
    }

    public int getScreenHeight() {
        return context().getResources().getDisplayMetrics().heightPixels;
    }

    public int getAppIconRes() {
        return context().getApplicationInfo().icon;
    }

    public int getLogoResId() {
        return getAppIconRes();
    }

    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public static String getCountry() {
        return Locale.getDefault().getCountry();
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getDeviceModel() {
        return getModel();
    }

    /** The id of this device (its Android id) that a fingerprint binding names. */
    /** The device as the payment requests name it: its model. */
    public static String getDeviceInfo() {
        return getDeviceModel();
    }

    public static String getDeviceId() {
        return getAndroidId();
    }

    public static String getDevice() {
        return Build.DEVICE;
    }

    public static String getProduct() {
        return Build.PRODUCT;
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public static String getBrand() {
        return Build.BRAND;
    }

    public static String getBuildType() {
        return Build.TYPE;
    }

    public static String getHardware() {
        return Build.HARDWARE;
    }

    public static String getBuildDisplay() {
        return Build.DISPLAY;
    }

    public static String getBuildTags() {
        return Build.TAGS;
    }

    public static String getBuildHost() {
        return Build.HOST;
    }

    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    public static String getSystemVersion() {
        return Build.VERSION.INCREMENTAL;
    }

    public static String getSystemRelease() {
        return Build.VERSION.RELEASE;
    }

    public static String getOs() {
        return "android";
    }

    public static String getPlatform() {
        return String.valueOf(Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : "");
    }

    public static String getMiuiVersion() {
        return MiuiUtils.getVersionName();
    }

    public static String getRomChannel() {
        return MiuiUtils.getBuildType();
    }

    public static String getApkChannel() {
        return "";
    }

    /** The OAID needs the vendor's identifier service, which this build doesn't bind. */
    public static String getOaid() {
        return "";
    }

    public static String getAndroidId() {
        String id = Settings.Secure.getString(context().getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    public static String getDeviceConfig() {
        return context().getResources().getConfiguration().toString();
    }

    public static String getSensorList() {
        SensorManager manager = (SensorManager) context().getSystemService(Context.SENSOR_SERVICE);
        if (manager == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        List<Sensor> sensors = manager.getSensorList(Sensor.TYPE_ALL);
        for (Sensor sensor : sensors) {
            if (builder.length() > 0) {
                builder.append(',');
            }
            builder.append(sensor.getName());
        }
        return builder.toString();
    }

    public static long getElapsedRealtime() {
        return SystemClock.elapsedRealtime();
    }

    public static long getUpTime() {
        return SystemClock.uptimeMillis();
    }

    public static long getBootTime() {
        return System.currentTimeMillis() - SystemClock.elapsedRealtime();
    }

    public static String getTotalStorage() {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        return String.valueOf(stat.getTotalBytes());
    }

    private static NetworkInfo activeNetwork() {
        ConnectivityManager manager = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    /** 0 none, 1 Wi-Fi, 2 mobile. */
    public static int getNetworkType() {
        NetworkInfo info = activeNetwork();
        if (info == null || !info.isConnected()) {
            return NETWORK_NONE;
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI ? NETWORK_WIFI : NETWORK_MOBILE;
    }

    public static boolean isNetworkMetered() {
        ConnectivityManager manager = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager != null && manager.isActiveNetworkMetered();
    }

    public static boolean getNetworkMeter() {
        return isNetworkMetered();
    }

    public static TelephonyInfo getTelephonyInfo() {
        return new TelephonyInfo((TelephonyManager) context().getSystemService(Context.TELEPHONY_SERVICE));
    }

    public static WifiInfo getWifiInfo() {
        return new WifiInfo();
    }

    public static DisplayInfo getScreenInfo() {
        return getDisplayInfo();
    }

    public static DisplayInfo getDisplayInfo() {
        return new DisplayInfo(context().getResources().getDisplayMetrics());
    }

    public static CpuInfo getCpuInfo() {
        return new CpuInfo();
    }

    public static AppInfo getAppInfo() {
        return new AppInfo(context());
    }

    /** The SIM and network operator; ids that need the phone-state permission stay empty. */
    public static class TelephonyInfo {
        private final TelephonyManager tm;

        TelephonyInfo(TelephonyManager tm) {
            this.tm = tm;
        }

        public String getCarrier() {
            return getNetworkOperatorName();
        }

        public String getSimOperatorName() {
            return tm == null ? "" : tm.getSimOperatorName();
        }

        public String getSimCountryIso() {
            return tm == null ? "" : tm.getSimCountryIso();
        }

        public String getNetworkOperator() {
            return tm == null ? "" : tm.getNetworkOperator();
        }

        public String getNetworkOperatorName() {
            return tm == null ? "" : tm.getNetworkOperatorName();
        }

        public String getCountryIso() {
            return tm == null ? "" : tm.getNetworkCountryIso();
        }

        public int getPhoneType() {
            return tm == null ? TelephonyManager.PHONE_TYPE_NONE : tm.getPhoneType();
        }

        public String getIccid() {
            return "";
        }

        public String getImsi() {
            return "";
        }

        public String getCellLocation() {
            return "";
        }

        public String getDeviceSoftwareVersion() {
            return "";
        }
    }

    /** The Wi-Fi hardware ids are not readable by apps; they stay empty. */
    public static class WifiInfo {
        public String getMac() {
            return "";
        }

        public String getGateway() {
            return "";
        }

        public String getSsid() {
            return "";
        }

        public String getBssid() {
            return "";
        }
    }

    public static class DisplayInfo {
        private final DisplayMetrics metrics;

        DisplayInfo(DisplayMetrics metrics) {
            this.metrics = metrics;
        }

        public String getResolution() {
            return metrics.widthPixels + "*" + metrics.heightPixels;
        }

        public int getHeight() {
            return metrics.heightPixels;
        }

        public float getDensity() {
            return metrics.density;
        }

        /** The diagonal in inches. */
        public double getScreenSize() {
            double width = metrics.widthPixels / (double) metrics.xdpi;
            double height = metrics.heightPixels / (double) metrics.ydpi;
            return Math.sqrt(width * width + height * height);
        }
    }

    public static class CpuInfo {
        public String getType() {
            return getPlatform();
        }

        public String getSpeed() {
            return "";
        }

        public String getHardware() {
            return Build.HARDWARE;
        }

        public String getSerial() {
            return "";
        }
    }

    public static class AppInfo {
        private final Context context;
        private PackageInfo info;

        AppInfo(Context context) {
            this.context = context;
            try {
                info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                info = null;
            }
        }

        public String getPackageName() {
            return context.getPackageName();
        }

        public String getVersionName() {
            return info == null || info.versionName == null ? "" : info.versionName;
        }

        public int getVersionCode() {
            return info == null ? 0 : info.versionCode;
        }

        public String getApkSign() {
            String sign = PackageUtils.getSignatureHash(context, context.getPackageName());
            return sign == null ? "" : sign;
        }

        public String getAppTitle() {
            ApplicationInfo app = context.getApplicationInfo();
            return String.valueOf(context.getPackageManager().getApplicationLabel(app));
        }
    }

    /** The device part of a payment request: the client's IPv4 address and its network card's MAC. */
    public static class QueryParamsBuilder {
        private final String ip;
        private final String mac;

        private QueryParamsBuilder(String ip, String mac) {
            this.ip = ip;
            this.mac = mac;
        }

        /** Reads the first interface that is up, not loopback and has an IPv4 address. */
        public static QueryParamsBuilder create() {
            try {
                for (java.net.NetworkInterface nif : java.util.Collections.list(
                        java.net.NetworkInterface.getNetworkInterfaces())) {
                    if (!nif.isUp() || nif.isLoopback()) {
                        continue;
                    }
                    for (java.net.InetAddress address : java.util.Collections.list(nif.getInetAddresses())) {
                        if (address instanceof java.net.Inet4Address) {
                            return new QueryParamsBuilder(address.getHostAddress(), formatMac(nif.getHardwareAddress()));
                        }
                    }
                }
            } catch (java.net.SocketException | NullPointerException e) {
                android.util.Log.w("QueryParamsBuilder", "no network interface", e);
            }
            return new QueryParamsBuilder("", "");
        }

        static String formatMac(byte[] address) {
            if (address == null) {
                return "";
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : address) {
                if (sb.length() > 0) {
                    sb.append(':');
                }
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        }

        public String getDeviceParams() {
            return ip;
        }

        public String getQueryParams() {
            return ip;
        }

        public String getExtraParams() {
            return mac;
        }

        public String getApiVersion() {
            return ip;
        }

        public String getSign() {
            return mac;
        }
    }
}
