package com.xiaomi.jr.scaffold.helpers;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.xiaomi.jr.common.utils.StringUtils;
import com.xiaomi.jr.common.utils.UrlConverter;

import java.net.URISyntaxException;
import java.util.Locale;

/**
 * What kind of link a URL is, and its forms for the app's deep links.
 */
public class NativeBridge {
    private static final String TARGET_KEY = "_target";
    private static final String ACCOUNT_KEY = "_account";
    private static final String LOGIN_CHECK_KEY = "_loginCheck";
    private static final String[] DOCUMENT_TYPES = {"pdf", "doc", "docx", "xls", "xlsx", "ppt", "pptx", "txt"};

    public static boolean isWebUrl(String url) {
        if (url == null) {
            return false;
        }
        String lower = url.toLowerCase(Locale.ROOT);
        return lower.startsWith("http://") || lower.startsWith("https://");
    }

    public static boolean isIntentUrl(String url) {
        return url != null && url.startsWith("intent:");
    }

    /**
     * A link of the app's own scheme, or a web page that the app shows.
     */
    public static boolean isDeeplink(String url) {
        return url != null && (url.startsWith(UrlConstants.SCHEME_NAME + "://") || isWebUrl(url));
    }

    /**
     * A web link that asks to be opened outside the app ("_target=_external").
     */
    public static boolean isExternalUrl(String url) {
        return isWebUrl(url) && UrlConstants.EXTERNAL_TARGET.equals(StringUtils.getQueryParameter(url, TARGET_KEY));
    }

    public static Intent parseIntent(String url) {
        try {
            return Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
        } catch (URISyntaxException e) {
            return null;
        }
    }

    /**
     * The link in the form of the current environment; external links, when asked, keep their
     * form.
     */
    public static String normalizeUrl(String url, boolean keepExternal) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        url = url.trim();
        return keepExternal && isExternalUrl(url) ? url : UrlConverter.toEnvUrl(url);
    }

    /**
     * A link that isn't a deep link yet becomes one: a path is taken as a page of the app.
     */
    public static String toDeeplink(String url, boolean keepExternal) {
        if (url != null && !isDeeplink(url) && !url.contains("://")) {
            url = UrlConstants.APP_BASE_URL + (url.startsWith("/") ? url.substring(1) : url);
        }
        return normalizeUrl(url, keepExternal);
    }

    /**
     * The link when something can open it: a deep link, or a link that an installed app takes.
     * Null otherwise.
     */
    public static String resolveUrl(Context context, String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        if (isDeeplink(url)) {
            return url;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        return context != null && intent.resolveActivity(context.getPackageManager()) != null ? url : null;
    }

    public static boolean isDocument(String url, String mimeType) {
        String ext = null;
        if (url != null) {
            String path = Uri.parse(url).getPath();
            if (path != null && path.lastIndexOf('.') >= 0) {
                ext = path.substring(path.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
            }
        }
        for (String type : DOCUMENT_TYPES) {
            if (type.equals(ext)) {
                return true;
            }
        }
        return mimeType != null && (mimeType.startsWith("application/pdf")
                || mimeType.startsWith("application/msword")
                || mimeType.startsWith("application/vnd.ms-")
                || mimeType.startsWith("application/vnd.openxmlformats-officedocument"));
    }

    public static String getAccountNameFromUrl(String url) {
        return StringUtils.getQueryParameter(url, ACCOUNT_KEY);
    }

    public static String getLoginCheckAccountName(String url) {
        return StringUtils.getQueryParameter(url, LOGIN_CHECK_KEY);
    }
}
