/*
 * Static Android helpers that read and write the default SharedPreferences, storing lists as Gson
 * JSON, and that query the active network, convert dp, sp and px, format fen amounts and dates,
 * read assets, and parse and launch intents. Every preference helper fetches the default
 * preferences on each call, so they share only the one backing store. Saves go through apply(),
 * except saveList, which uses commit(). Some helpers chain: openIntentUri goes through
 * parseIntentUri to openIntent, showShortToastRes goes through showShortToast to showToast, and
 * requireNonEmpty relies on allNotEmpty. The only mutable static state is the sequence counter,
 * guarded by the class lock.
 */
package com.norlatix.common.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.annotation.RequiresApi;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import guard.base.Checks;

import kit.io.CloseUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.net.URISyntaxException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Scanner;
import java.util.Set;

/**
 * Holds only static members; the private constructor keeps it from being instantiated.
 */
public class AppUtils {

    private static final String TAG = "Utils";

    /**
     * Date, time with milliseconds, and a numeric zone offset (Z), used by formatDateTimeMillis.
     */
    private static final String DATE_TIME_MILLIS_PATTERN = "yyyy-MM-dd HH:mm:ss.SSSZ";

    /**
     * Counter handed out by nextSequence; it lives only in memory, so it starts again at 1 in each
     * new process.
     */
    private static int sequence = 1;

    private AppUtils() {

    }

    //get network type
    public static int getNetworkType(Context context) {
        // Returns the ConnectivityManager type constant of the active network, or -1 when there is
        // no active network.
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo != null) {
            return networkInfo.getType();
        }
        return -1;
    }

    //save boolean by key
    public static void saveBoolean(Context context, String key, boolean value) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    //get next sequence
    public static synchronized int nextSequence() {
        // Post-increment returns the current value and then bumps it, so the first call yields 1;
        // synchronized on the class so concurrent callers get distinct values, and after
        // Integer.MAX_VALUE the int wraps to negative.
        return sequence ++;
    }

    /**
     * @return whether dark mode is enabled
     */
    public static boolean isDarkMode() {
        // Reads the system-wide Resources configuration rather than any Context, keeping only the
        // night bits of uiMode before comparing.
        int currentNightMode = Resources.getSystem().getConfiguration().uiMode
                & Configuration.UI_MODE_NIGHT_MASK;
        return currentNightMode == Configuration.UI_MODE_NIGHT_YES;
    }


    /**
     * 判断当前是否为移动网络
     */
    public static boolean isMobileNetwork(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeInfo = connectivityManager.getActiveNetworkInfo();

        // True only when the active network reports TYPE_MOBILE; no active network gives false.
        if (activeInfo != null && activeInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
            return true;
        }
        return false;
    }

    public static boolean isNetworkMetered(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeInfo = connectivityManager.getActiveNetworkInfo();
        // With no active network this reports unmetered (false) instead of asking the manager.
        if (activeInfo == null) {
            return false;
        }
        return connectivityManager.isActiveNetworkMetered();
    }

    public static boolean isWifiNetwork(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeInfo = connectivityManager.getActiveNetworkInfo();

        if (activeInfo != null && activeInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            return true;
        }
        return false;
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        // Needs both an active network and its connected state; either one missing gives false.
        return ni != null && ni.isConnected();
    }

    /**
     * 将以分为单位的金额转换为元，省略末尾多余的0
     */
    public static String formatAmountYuan(long amount) {
        // Trims trailing zero decimals, e.g. 1200 gives "12", 1230 gives "12.3" and 1234 gives
        // "12.34"; String.format uses the default locale, so the decimal separator can be a comma.
        if (amount % 100 == 0) {
            return String.format("%d", amount / 100);
        } else if (amount % 10 == 0) {
            return String.format("%.1f", amount / 100.0);
        }
        return String.format("%.2f", amount / 100.0);
    }

    public static void showSoftKeyboard(Context context, View v, boolean isShow) {
        if (v == null) {
            return;
        }

        InputMethodManager imm =
                (InputMethodManager) context
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
        // Showing uses the view directly with SHOW_IMPLICIT, while hiding needs the view's window
        // token.
        if (isShow) {
            imm.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
        } else {
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    public static boolean isChineseLocale() {
        String lang = Locale.getDefault().getLanguage();
        // getLanguage yields a code such as "zh", so any Chinese locale matches regardless of
        // country.
        if (lang.endsWith("zh")) {
            return true;
        } else {
            return false;
        }
    }

    public static void saveLong(Context context, String key, long value) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong(key, value);
        editor.apply();
    }

    public static String formatFenToYuan(long amount) {
        // Always two decimals, e.g. 5 gives "0.05" and 1200 gives "12.00", unlike
        // formatAmountYuan.
        return String.format("%.2f", amount / 100.00);
    }

    /**
     * 通过key保存Preferences的value
     */
    public static void saveString(Context context, String key, String value) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        editor.apply();
    }

    public static String getString(Context context, String key, String defaultValue) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getString(key, defaultValue);
    }

    public static boolean isDebuggable(Context context) {
        boolean debugBuild;
        try {
            // Reads FLAG_DEBUGGABLE from this app's ApplicationInfo; any exception is treated as a
            // non-debuggable build, and the result is logged on every call.
            int flag = context.getApplicationInfo().flags;
            debugBuild = (flag & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        } catch (Exception e) {
            debugBuild = false;
        }
        Log.d(TAG, "isDebugBuild:" + debugBuild);
        return debugBuild;
    }

    public static boolean getBoolean3(Context context, String key, boolean defaultValue) {
        // Same result as getBoolean; it only delegates.
        return getBoolean(context, key, defaultValue);
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getBoolean(key, defaultValue);
    }

    public static void saveInt(Context context, String key, int value) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    /**
     * 读取asset目录下面的文件
     */
    public static String readAssetText(Context context, String name) {
        InputStream inputStream = null;
        Scanner scanner = null;
        try {
            inputStream = context.getAssets().open(name);
            StringBuilder sb = new StringBuilder();
            // Lines are appended without separators, so an asset holding "a\nb" comes back as
            // "ab".
            scanner = new Scanner(inputStream);
            while (scanner.hasNextLine()) {
                sb.append(scanner.nextLine());
            }
            return sb.toString();
        } catch (IOException e) {
            Log.d(TAG, "retrieve string from asset error", e);
        } finally {
            // Both streams are closed in finally whether reading succeeded or not; on IOException
            // the method falls through and returns null.
            CloseUtils.closeQuietly(inputStream);
            CloseUtils.closeQuietly(scanner);
        }
        return null;
    }

    public static long getLong(Context context, String key, long defaultValue) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getLong(key, defaultValue);
    }

    public static void showShortToast(Context context, String text) {
        if (context == null) {
            return;
        }
        showToast(context, text, Toast.LENGTH_SHORT);
    }

    public static int spToPx(Context context, float spValue) {
        // Adding 0.5f before the int cast rounds to nearest, e.g. 14sp at scaledDensity 2.75 gives
        // 38.5 + 0.5 = 39.
        final float scale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (spValue * scale + 0.5f);
    }

    public static int getInt(Context context, String key, int defaultValue) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getInt(key, defaultValue);
    }

    public static void removePreference(Context context, String key) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.remove(key);
        editor.apply();
    }

    public static <T> List<T> getList(Context context, String key, List<T> defaultValue, Class<T> itemClass) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        String dataListString = sharedPreferences.getString(key, null);
        Gson gson = new Gson();
        // A missing or empty stored string returns defaultValue unchanged, which may itself be
        // null.
        if (TextUtils.isEmpty(dataListString)) {
            return defaultValue;
        }
        // Builds List<itemClass> so Gson produces itemClass objects instead of generic maps;
        // malformed JSON makes fromJson throw.
        Type type = TypeToken.getParameterized(List.class, itemClass).getType();
        return gson.fromJson(dataListString, type);
    }

    public static <T> void saveList(Context context, String key, List<T> datalist) {

        // A null or empty list is logged and ignored, leaving any stored value in place; use
        // removePreference to clear a key.
        if (datalist == null || datalist.size() <= 0) {
            WalletLogger.error(TAG, "datalist  is empty");
            return;
        }
        Gson gson = new Gson();
        String strJson = gson.toJson(datalist);
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.remove(key);
        editor.putString(key, strJson);
        // Writes synchronously, unlike the other save helpers, so the value is on disk when the
        // method returns.
        editor.commit();
    }

    public static long[] setToLongArray (Set<Long> set) {
        long[] result = new long[set.size()];

        int i = 0;
        for (Long l : set) {
            // Array order follows the set's iteration order; a null element fails on unboxing.
            result[i++] = l;
        }
        return result;
    }

    public static void showToast(Context context, String text, int duration) {
        // Logs before the checks, so skipped toasts still appear in the log.
        Log.d(TAG, "showToast: " + text);
        // A null context or empty text shows nothing.
        if (context == null || TextUtils.isEmpty(text)) {
            return;
        }
        Toast.makeText(context,text, duration).show();
    }

    public static int[] integerListToIntArray(List<Integer> list) {
        int[] out = new int[list.size()];
        int i = 0;
        // Unboxing throws if the list holds a null; the same holds in longListToLongArray.
        for(int v : list) {
            out[i++] = v;
        }
        return out;
    }

    public static long[] longListToLongArray(List<Long> list) {
        long[] out = new long[list.size()];
        int i = 0;
        for(long v : list) {
            out[i++] = v;
        }
        return out;
    }

    public static long parseDateMillis(String dateString) {
        // Seconds precision in the default time zone; a ParseException is logged and yields 0,
        // which cannot be told apart from the epoch.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long millis = 0;
        try {
            millis = format.parse (dateString).getTime();
        } catch(ParseException e) {
            Log.e(TAG, "parse data error", e);
        }
        return millis;
    }

    public static List<Integer> intArrayToList(int [] list) {
        List<Integer> out = new ArrayList<Integer>();
        // Null or empty input gives a new empty list, never null.
        if (list == null || list.length <= 0) {
            return out;
        }
        for (int i = 0; i < list.length; i++) {
            out.add(list[i]);
        }
        return out;
    }

    /**
     * 判断设备是否有摄像头
     */
    public static boolean hasCamera(Context context){
        // FEATURE_CAMERA refers to a camera facing away from the screen.
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
    }

    public static float pxToDp(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // No rounding here; the result stays a float, unlike dpToPx and spToPx.
        return (pxValue / scale);
    }

    public static boolean copyAssetToFile(Context context, String assetFileName, String fileName) {
        InputStream inputStream = null;
        FileOutputStream outputStream = null;
        try {
            inputStream = context.getAssets().open(assetFileName);
            File f = new File(fileName);
            // fileName is used as a full path; createNewFile does nothing if the file exists, and
            // FileOutputStream then truncates it.
            f.createNewFile();
            outputStream = new FileOutputStream(f);
            int byteCount = 0;
            byte[] buffer = new byte[1024];
            // read returns -1 at end of stream, which ends the loop; true is returned only after
            // the whole asset is copied, and an IOException returns false and may leave a partial
            // file.
            while ((byteCount = inputStream.read(buffer)) > 0) {
                outputStream.write(buffer, 0, byteCount);
            }
            return true;
        } catch (IOException e) {
            Log.d(TAG, "retrieve file from asset error", e);

        } finally {
            CloseUtils.closeQuietly(inputStream);
            CloseUtils.closeQuietly(outputStream);
        }
        return false;
    }

    public static void closeAll(Object... objects) {
        for (Object object : objects) {
            Checks.checkNotNull(object);
        }
    }

    public static void requireNonEmpty(String ... all) {
        // Passes true to Checks.checkArgument only when no argument is null or empty.
        Checks.checkArgument(allNotEmpty(all));
    }

    public static String tailOf(String text, int length) {
        // Null or empty text is returned as is, and text no longer than length comes back whole;
        // otherwise the last length characters are kept, e.g. ("6222021234", 4) gives "1234".
        String result = text;
        if (!TextUtils.isEmpty(text)) {
            result = text;
            if (text.length() > length) {
                result = text.substring(text.length() - length);
            }
        }
        return result;
    }

    public static void showShortToastRes(Context context, int resId) {
        // context must not be null here, because getString runs before showShortToast's null
        // check.
        showShortToast(context, context.getString(resId));
    }

    public static boolean isDialable(String text) {
        // An empty string passes, since no character is checked; null text throws on length().
        for (int i = 0, length = text.length() ; i < length; i++) {
            char c = text.charAt(i);
            boolean dialable = PhoneNumberUtils.isDialable(c);
            if (!dialable) {
                return false;
            }
        }
        return true;
    }

    public static boolean isOwnPackageIntent(Context context, Intent intent) {
        // Resolves the activity the intent would start; true only when that activity belongs to
        // this app's package, and false when nothing resolves.
        ActivityInfo info = intent.resolveActivityInfo(context.getPackageManager(), 0);
        if (info == null) {
            return false;
        }
        return TextUtils.equals (context.getPackageName(), info.packageName);
    }

    public static void dialPhone(Activity activity, String number) {
        number = "tel:" + number;
        // ACTION_DIAL opens the dialer with the number filled in without placing the call;
        // checking resolveActivity first avoids starting an intent that no app can handle.
        Intent localIntent = new Intent("android.intent.action.DIAL", Uri.parse(number));
        if (localIntent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivity(localIntent);
        }
    }

    public static boolean allNotEmpty(String ... args) {
        // Scans from the last argument to the first; zero arguments give true, and the first null
        // or empty one found gives false.
        int i = args.length;
        while(true) {
            if(i-- <= 0){
                return true;
            }
            if(TextUtils.isEmpty (args[i])){
                return false;
            }
        }
    }

    public static void dialServicePhone(Activity activity) {
        dialPhone(activity, "400-123-4567");
    }

    public static Intent parseIntentUri(String uri) {
        Intent intent = null;
        String tag = "Utils";
        // Null or empty uri gives null, and a URISyntaxException is logged and also gives null.
        if (!(TextUtils.isEmpty(uri))) {
            try {
                intent = Intent.parseUri(uri, Intent.URI_INTENT_SCHEME);
            } catch (URISyntaxException e) {
                Log.d(tag, "parse intent uri failed", e);
                intent = null;
            }
        }
        return intent;
    }

    public static String formatWithPattern(long millis, String pattern) {
        // A new formatter per call uses the default locale and time zone, so no formatter is
        // shared between threads.
        return new SimpleDateFormat(pattern).format(millis);
    }

    public static String formatDateTime(long millis) {
        return formatWithPattern(millis, "yyyy-MM-dd HH:mm:ss");
    }

    public static String formatDateTimeMillis(long millis) {
        return formatDateWithPattern(millis, DATE_TIME_MILLIS_PATTERN);
    }

    /**
     * 拼接两段路径，保证中间只有一个 /
     */
    public static String joinPath(String base, String path) {
        // Traces: ("a", "b") and ("a/", "/b") both give "a/b", but only one leading slash is
        // dropped, so ("a/", "//b") gives "a//b".
        if (TextUtils.isEmpty(base)) {
            return path;
        }
        if (TextUtils.isEmpty(path)) {
            return base;
        }
        StringBuilder sb = new StringBuilder(base);
        if (base.charAt(base.length() - 1) != '/') {
            sb.append('/');
        }
        if (path.charAt(0) == '/') {
            sb.append(path.substring(1));
        } else {
            sb.append(path);
        }
        return sb.toString();
    }

    public static String formatDateWithPattern(long millis, String pattern) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern);
        Date date = new Date(millis);
        return simpleDateFormat.format(date);
    }

    public static void assertMainThread() {
        // A thread with no Looper gets null here, which differs from the main looper, so it throws
        // too.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("current thread is not main");
        }
    }

    public static void assertNotMainThread() {
        // Only the main thread throws; threads without a Looper pass.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("current thread is main");
        }
    }

    public static int dpToPx(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 当前密度小于设备稳定密度时，按稳定密度重新换算尺寸
     */
    @RequiresApi(api = Build.VERSION_CODES.N)
    public static int dpToPxStable(Context context, final float dp) {
        final DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // factor is the stable density over the 160 dpi default; with stable 480 and current
        // density 2.625, dp 10 gives 10 / 2.625 * 3 ≈ 11.4, cast to 11, otherwise dp itself is
        // cast to int.
        float factor = (float)DisplayMetrics.DENSITY_DEVICE_STABLE / (float)DisplayMetrics.DENSITY_DEFAULT;
        return (int) ((factor > metrics.density) ? (dp / metrics.density * factor) : dp);
    }

    public static Bundle parseQueryToBundle(Uri uri) {
        Bundle bundle;
        // A null uri returns null rather than an empty Bundle.
        if (uri != null) {
            bundle = new Bundle();
            Set<String> names = uri.getQueryParameterNames();
            Iterator<String> iterator = names.iterator();

            while(true) {
                String name;
                String value;
                do {
                    if(!iterator.hasNext()){
                        return bundle;
                    }
                    name = iterator.next();
                    value = uri.getQueryParameter(name);
                } while(TextUtils.isEmpty(value));
                // "true" or "false" in any case is stored as a boolean and everything else as a
                // string, e.g. "?a=1&b=TRUE&c=" gives a="1", b=true and no c.
                if(!"false".equalsIgnoreCase(value) && !"true".equalsIgnoreCase(value)) {
                    bundle.putString(name, value);
                } else {
                    bundle.putBoolean(name, Boolean.valueOf(value).booleanValue());
                }
            }
        }
        else {
            bundle = null;
        }
        return bundle;
    }

    /**
     * Buffers the whole stream in memory in 2048-byte chunks; the caller's inputStream is left
     * open, and an unknown charsetName throws UnsupportedEncodingException.
     */
    public static String readStreamAsString(InputStream inputStream, String charsetName) throws IOException {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        try {
            byte[] buffer = new byte[2048];
            while (true) {
                int i = inputStream.read(buffer, 0, buffer.length);
                if (i != -1) {
                    byteArrayOutputStream.write(buffer, 0, i);
                    continue;
                }
                return new String(byteArrayOutputStream.toByteArray(), charsetName);
            }
        } finally {
            byteArrayOutputStream.close();
        }
    }

    public static boolean openIntentUri(Context context, String uri) {
        // A null context or an unparseable uri returns false without starting anything.
        if (context == null)
            return false;
        Intent intent = parseIntentUri(uri);
        if (intent == null)
            return false;

        return openIntent(context, intent);
    }

    private static boolean openIntent(Context context, Intent intent) {
        PackageManager packageManager = context.getPackageManager();
        // Resolves first and returns false when no activity matches, so startActivity is called
        // only when a handler exists.
        ResolveInfo resolveInfo = packageManager.resolveActivity(intent, 65536);
        if (resolveInfo == null)
            return false;
        context.startActivity(intent);
        return true;
    }
}
