/*
 * Static helpers for URLs shown in a WebView. They read cookies from the WebView cookie store,
 * check whether a URL's host falls under fixed domain lists or under the intercept hosts chosen by
 * the staging flag, and rebuild URLs with extra query parameters or timestamps. Domain checks flow
 * from the public predicates through isInDomainList, which calls isValidUrl and then isHostMatch
 * for each entry. The only state is constant tables plus BaseConfig.isStaging, which is read on
 * every call.
 */
package com.norlatix.common.util;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.URLUtil;

import androidx.annotation.NonNull;

import com.norlatix.common.data.BaseConfig;
import com.xiaomi.jr.common.utils.MifiLog;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class UrlUtils {
    public static final String HYBRID_INDEX_URL = "file:///android_asset/hybrid/index.html";
    public static final String DEBUG_HYBRID_URL = "http://10.236.100.199:8080/test/index.html";

    private static final String LOG_TAG = "UrlUtils";

    private static final String PAY_API_BASE_URL = "https://api.pay.vendor.example/";
    private static final String STAGING_API_BASE_URL = "http://staging.api.wallet.vendor.example/";
    private static final String PAY_M_BASE_URL = "https://m.pay.vendor.example/";
    private static final String STAGING_M_BASE_URL = "http://staging.m.pay.wallet.example/";
    private static final String INTERCEPT_PATH_PREFIX = "/intercept/";

    /**
     * Matches a label of word characters or hyphens, a dot, and one of the listed suffixes, ending
     * at a word boundary.
     */
    private static final String DOMAIN_REGEX =
            "[\\w-]+\\.(com.cn|net.cn|gov.cn|org\\.nz|org.cn|com|net|org|gov|cc|biz|info|cn|co)\\b()*";
    private static final String[] MI_DOMAINS = {
            "https://brand.example",
            "https://wallet.example",
            "https://vendor.example"
    };
    /**
     * Only the host of each entry matters to isHostMatch, so the scheme written here does not
     * restrict matching.
     */
    private static final String[] PAY_DOMAINS = {
            "https://wallet.example",
            "https://pay.vendor.example",
            "http://staging.wallet.vendor.example"
    };

    private static final String[] ACCOUNT_DOMAINS = {
            "https://account.vendor.example",
            "http://account.preview.n.vendornet.example"
    };

    /**
     * The http and https entries share a host, so for matching purposes each pair acts as one
     * entry.
     */
    private static final String[] WHITELIST_DOMAINS = {
            "https://otosaas.com",
            "http://otosaas.com",
            "https://ele.me",
            "http://ele.me",
            "https://udesk.cn",
            "http://udesk.cn",
            "https://wallet.example",
            "https://pay.vendor.example",
            "http://staging.wallet.vendor.example"
    };

    /**
     * The private constructor keeps this class static-only.
     */
    private UrlUtils() {
    }

    /**
     * Returns the trimmed value of the first cookie whose trimmed name equals cookieKey, for
     * example "b" in "a=1; b=2" gives "2". A pair that does not split into exactly two parts on
     * "=", such as "c=x=y" or "flag", is skipped. Returns null for an empty argument, an empty
     * cookie string, or no match.
     */
    public static String getCookieValue(String url, String cookieKey) {
        String cookieValue = null;

        if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(cookieKey)) {
            CookieManager cookieManager = CookieManager.getInstance();
            String cookiesString = cookieManager.getCookie(url);
            if (TextUtils.isEmpty(cookiesString)) {
                return null;
            }

            Scanner scanner = new Scanner(cookiesString);
            scanner.useDelimiter(";");
            while (scanner.hasNext()) {
                String nameValuePair = scanner.next();
                if (TextUtils.isEmpty(nameValuePair)) {
                    continue;
                }
                String[] nameValue = nameValuePair.split("=");
                if (nameValue.length == 2 && cookieKey.equals(nameValue[0].trim())) {
                    cookieValue = nameValue[1].trim();
                    break;
                }
            }
            scanner.close();
        }

        return cookieValue;
    }

    public static boolean isInWhitelist(String url) {
        return isInDomainList(url, WHITELIST_DOMAINS);
    }

    public static boolean isAccountDomain(String url) {
        return isInDomainList(url, ACCOUNT_DOMAINS);
    }

    public static boolean isMiRootDomain(String url) {
        return isInDomainList(url, MI_DOMAINS);
    }

    public static boolean isPayDomain(String url) {
        return isInDomainList(url, PAY_DOMAINS);
    }

    /**
     * A string that java.net.URL rejects, such as one with no scheme, yields "" rather than null.
     */
    public static String getUrlHost(String url) {
        try {
            return new URL(url).getHost();

        } catch (MalformedURLException e) {
            Log.w(LOG_TAG, "bad url", e);
        }

        return "";
    }

    public static boolean isHttpsUrl(String url) {
        return URLUtil.isHttpsUrl(url);
    }

    /**
     * The two candidate hosts are picked by BaseConfig.isStaging on each call. A matching host
     * also needs a path under "/intercept/", so a bare "/intercept" path returns false.
     */
    public static boolean isInterceptUrl(String url) {
        boolean validHost = BaseConfig.isStaging
                ? (isHostMatch(url, STAGING_API_BASE_URL)
                || isHostMatch(url, STAGING_M_BASE_URL))
                : (isHostMatch(url, PAY_API_BASE_URL)
                || isHostMatch(url, PAY_M_BASE_URL));

        if (!validHost) {
            return false;
        }

        Uri uri = Uri.parse(url);
        if (uri == null) {
            return false;
        } else {
            String path = uri.getPath();
            if (TextUtils.isEmpty(path)) {
                return false;
            }
            if (path.startsWith(INTERCEPT_PATH_PREFIX)) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Validity here means only that java.net.URL accepts the string, which mainly requires a known
     * protocol.
     */
    public static boolean isValidUrl(String url) {
        boolean result = true;
        try {
            new URL(url);
        } catch (MalformedURLException e) {
            result = false;
        }
        return result;
    }

    /**
     * Expects a host name rather than a full URL. It keeps the last two labels with a leading dot:
     * "a.b.example.com" becomes ".example.com". Input with two or fewer labels comes back
     * unchanged and without a dot.
     */
    public static String getTopDomainSuffix(String url) {
        String[] domains = url.split("\\.");
        if (domains.length > 2) {
            url = String.format(".%s.%s", domains[domains.length - 2],
                    domains[domains.length - 1]);
        }
        return url;
    }

    /**
     * Compares host labels from the right and is true when every label of domainUrl's host equals
     * the matching trailing label of inputUrl's host. For "m.pay.vendor.example" against
     * "pay.vendor.example", all three labels match and i ends at 4, so the result is true. For
     * "xpay.vendor.example" the third label differs and the result is false. The comparison is
     * case-sensitive, and domainUrl must have a parsable host.
     */
    public static boolean isHostMatch(String inputUrl, String domainUrl) {
        boolean result = false;
        if (isValidUrl(inputUrl) && Uri.parse(inputUrl).getHost() != null) {
            String[] domainStr1 = Uri.parse(inputUrl).getHost().split("\\.");
            String[] domainStr2 = Uri.parse(domainUrl).getHost().split("\\.");
            if (domainStr1.length >= domainStr2.length) {
                int i = 1;
                for (; i <= domainStr2.length; i++) {
                    if (!domainStr1[domainStr1.length - i].equals(domainStr2[domainStr2.length - i])) {
                        break;
                    }
                }
                // i passes domainStr2.length only when the loop ran to the end without a break.
                if (i > domainStr2.length) {
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * Returns the decoded first value for param, or null when it is absent.
     */
    public static String getQueryParam(String url, String param) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(param)) {
            return null;
        }

        Uri uri = Uri.parse(url);
        return uri.getQueryParameter(param);
    }

    /**
     * Returns the first case-insensitive match. When nothing matches, matcher.group() throws
     * IllegalStateException, which is caught and logged, so the result is null. A bad regex also
     * gives null.
     */
    public static String matchRegex(String content, String regex) {
        String matches = null;
        try {
            Pattern pattern = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
            Matcher matcher = pattern.matcher(content);
            matcher.find();
            matches = matcher.group();
        } catch (Exception e) {
            WalletLogger.error(LOG_TAG, "getTopDomain ERROR:" + e.getMessage());
        }
        return matches;
    }

    /**
     * 判断两个url是否相同
     */
    public static boolean isSameUrl(String domain, String url) {
        if (domain == null && url == null) {
            return true;
        }
        //当两个url有一个为空的时候，返回false
        if (domain == null || url == null) {
            return false;
        }
        //最后一个字符为斜杠的情况下，去掉最后一个字符串
        if (domain.endsWith("/")) {
            domain = domain.substring(0, domain.length() - 1);
        }

        if (url.endsWith("/")) {
            url = url.substring(0, url.length() - 1);
        }

        return TextUtils.equals(domain, url);
    }

    /**
     * 判断多个url是否是正确url
     */
    public static boolean areValidUrls(String... urls) {
        // Stops at the first empty or invalid entry. An empty argument list yields true.
        boolean validFlag = true;
        for (String url : urls) {
            if (TextUtils.isEmpty(url) || !isValidUrl(url)) {
                validFlag = false;
                break;
            }
        }
        return validFlag;
    }

    /**
     * 判断url是否在指定的域名列表中
     */
    public static boolean isInDomainList(String url, String[] domains) {
        // Checked here because isHostMatch is called once per entry and an invalid URL could never
        // match.
        if (!isValidUrl(url)) {
            return false;
        }

        boolean inDomainList = false;
        for (String domain : domains) {
            if (isHostMatch(url, domain)) {
                inDomainList = true;
                break;
            }
        }
        return inDomainList;
    }

    public static String appendBundleParams(String originUrl, Bundle params) {
        if (TextUtils.isEmpty(originUrl)) {
            return null;
        }

        String url = originUrl;
        if (params != null && !params.isEmpty()) {
            // use buildUpon() to keep the query of the originUrl
            Uri.Builder uriBuilder = Uri.parse(originUrl).buildUpon();

            for (Iterator<String> iter = params.keySet().iterator(); iter.hasNext(); ) {
                String key = iter.next();
                Object value = params.get(key);
                if (TextUtils.isEmpty(uriBuilder.build().getQueryParameter(key)) &&
                        (value instanceof Integer || value instanceof Boolean || value instanceof String)) {
                    // appendQueryParameter encodes the value itself.
                    String queryValue = value.toString();
                    // An empty string value is dropped rather than appended as "key=".
                    if (!TextUtils.isEmpty(queryValue)) {
                        uriBuilder.appendQueryParameter(key, queryValue);
                    }
                }
            }

            url = uriBuilder.build().toString();
        }

        return url;
    }

    /**
     * 如果传入的url中有appendTimestamp参数且为true, 则在末尾加上一个时间戳
     */
    public static String appendTimestampIfRequested(String originUrl) {
        // getBooleanQueryParameter treats "false" and "0" as false and any other value as true.
        // The appendTimestamp parameter itself stays in the returned URL.
        if (TextUtils.isEmpty(originUrl)) {
            return null;
        }

        String url = originUrl;

        Uri uri = Uri.parse(originUrl);
        try {
            boolean shouldAppendTimestamp = uri.getBooleanQueryParameter("appendTimestamp", false);
            if (shouldAppendTimestamp) {
                // URLEncoder leaves the digits of the millisecond time unchanged, and UTF-8
                // support is required on every Java platform.
                url = uri.buildUpon().appendQueryParameter("_wvt",
                        URLEncoder.encode(String.valueOf(System.currentTimeMillis()), "UTF-8")
                ).build().toString();
            }
        } catch (UnsupportedEncodingException e) {
            Log.e(LOG_TAG, "encode value failed", e);
        }
        return url;
    }

    /**
     * Each key takes its first value only, because getQueryParameter returns the first occurrence.
     * A JSONException yields null instead of a partial object.
     */
    public static JSONObject queryToJson(Uri uri) {
        JSONObject jsonObject = new JSONObject();
        try {
            for (String key : uri.getQueryParameterNames()) {
                jsonObject.put(key, uri.getQueryParameter(key));
            }
            return jsonObject;
        } catch (JSONException e) {
            Log.d(LOG_TAG, "failed to generate order in json", e);
            return null;
        }
    }

    /**
     * 为一个已存在的url对象追加参数
     */
    public static String appendQueryParam(@NonNull String url, @NonNull String key, @NonNull String value) {
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
            return url;
        }
        try {
            Uri uri = Uri.parse(url);
            String origin = uri.getQueryParameter(key);
            // A key that is already present, even with an empty value such as "?a=", leaves the
            // URL unchanged because its value is "" rather than null.
            if (origin == null) {
                uri = uri.buildUpon().appendQueryParameter(key, value).build();
            }

            return uri.toString();
        } catch (Exception e) {
            // Parsing or building errors are logged here, and the caller gets the input URL back.
            MifiLog.e("Exception throws " + e + ", url = " + url);
        }
        return url;
    }

    public static String appendWvtTimestamp(String originUrl) {
        if (TextUtils.isEmpty(originUrl)) {
            return null;
        }

        Uri uri = Uri.parse(originUrl);
        try {
            // Appends unconditionally, so a URL that already carries _wvt ends up with a second
            // one.
            uri = uri.buildUpon().appendQueryParameter("_wvt",
                    URLEncoder.encode(String.valueOf(System.currentTimeMillis()), "UTF-8")
            ).build();
        } catch (UnsupportedEncodingException e) {
            Log.e(LOG_TAG, "encode value failed", e);
        }
        return uri.toString();
    }

    /**
     * As with queryToJson, repeated keys keep only their first value.
     */
    public static Bundle queryToBundle(Uri uri) {
        Bundle bundle = new Bundle();
        for (String key : uri.getQueryParameterNames()) {
            bundle.putString(key, uri.getQueryParameter(key));
        }
        return bundle;
    }

    /**
     * Turns "/api/v1/pay" into "_api_v1_pay" and then "api_v1_pay". A path of "/" stays "_"
     * because of the length check. An empty path gives "null_url_path".
     */
    public static String getPathKey(URL urlObj) {
        String key = "null_url_path";
        String path = urlObj.getPath();
        if (!TextUtils.isEmpty(path)) {
            key = path.replaceAll("/", "_");
            if (key.startsWith("_") && key.length() > 1) {
                key = key.substring(1);
            }
        }
        return key;
    }

    /** The log call that the woven logging advice of this class runs (see its closure class). */
    static void logMessage(String message, String[] options, org.aspectj.lang.JoinPoint joinPoint) {
        // Passes the message and options straight to MifiLog.e.
        MifiLog.e(message, options);
    }
}
