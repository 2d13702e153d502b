/*
 * String and URL helpers: file extensions, .html path handling, query splitting, empty-string
 * fallbacks, URL checks, and swapping the literal 小程序 for text from the applet config.
 * replaceAppletText reads FinAppConfig from the applet runtime or from FinAppClient, depending on
 * whether the current process is the applet process.
 */
package com.syvonix.lib.applet.display;

import kotlin.text.StringsKt;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Patterns;

import com.syvonix.lib.applet.client.FinAppClient;
import com.syvonix.lib.applet.client.FinAppConfig;
import com.syvonix.lib.applet.client.FinAppProcessClient;
import com.syvonix.lib.applet.main.AppletRuntime;

import kotlin.jvm.internal.Intrinsics;
import kotlin.TuplesKt;
import kotlin.collections.MapsKt;
import kotlin.Pair;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class UrlUtils {

    @org.jetbrains.annotations.Nullable
    public static final String fileExt(@org.jetbrains.annotations.NotNull String url) {
        Intrinsics.checkParameterIsNotNull(url, "$this$fileExt");
        String extension = StringsKt.substringAfterLast(StringsKt.substringAfterLast(url, "/", url), ".", "");
        return !StringsKt.isBlank(extension) ? extension : null;
    }

    @org.jetbrains.annotations.NotNull
    public static final String replaceApplet(@org.jetbrains.annotations.NotNull String text, @org.jetbrains.annotations.Nullable String replacement) {
        Intrinsics.checkParameterIsNotNull(text, "$this$replaceApplet");
        if (replacement != null) {
            // Replaces every case-sensitive occurrence; a null replacement leaves text unchanged.
            String replaced = StringsKt.replace(text, "小程序", replacement, false);
            if (replaced != null) {
                return replaced;
            }
        }
        return text;
    }

    @org.jetbrains.annotations.NotNull
    public static final String extractHtmlName(@org.jetbrains.annotations.Nullable String url) {
        String name;
        if (url == null || StringsKt.isBlank(url)) {
            return "";
        }
        Uri parse = Uri.parse(url);
        Intrinsics.checkExpressionValueIsNotNull(parse, "uri");
        String path = parse.getPath();
        if (path != null) {
            name = StringsKt.removeSuffix(path, ".html");
        } else {
            name = null;
        }
        if (name == null || StringsKt.isBlank(name)) {
            return "";
        }
        return name;
    }

    @org.jetbrains.annotations.NotNull
    public static final String ensureHtmlSuffix(@org.jetbrains.annotations.Nullable String url) {
        if (url == null || StringsKt.isBlank(url)) {
            return "";
        }
        Uri parse = Uri.parse(url);
        Intrinsics.checkExpressionValueIsNotNull(parse, "uri");
        String path = parse.getPath();
        if (path == null || StringsKt.isBlank(path)) {
            return "";
        }
        if (StringsKt.endsWith(path, ".html", false)) {
            return path;
        }
        return path + ".html";
    }

    @org.jetbrains.annotations.NotNull
    public static final Map<String, String> parseQuery(@org.jetbrains.annotations.NotNull String query) {
        Intrinsics.checkParameterIsNotNull(query, "$this$parseQuery");
        Collection pairs = new ArrayList();
        // Splits on "&" with no URL decoding; "" yields a single empty entry, which is then
        // dropped, giving an empty map.
        Iterator entries = StringsKt.split(query, new String[]{"&"}, false, 0).iterator();
        while (true) {
            if (!entries.hasNext()) {
                return MapsKt.toMap(pairs);
            }
            String entry = (String) entries.next();
            List<String> parts = StringsKt.split(entry, new String[]{"="}, false, 0);
            // Only entries with exactly one "=" are kept: "a=1&b=&c&d=x=y" gives a to "1" and b to
            // "", dropping c and d. For a repeated key, toMap keeps the later value.
            Pair<String, String> pair = parts.size() == 2 ? TuplesKt.to(parts.get(0), parts.get(1)) : null;
            if (pair != null) {
                pairs.add(pair);
            }
        }
    }

    public static final boolean getHasText(@org.jetbrains.annotations.Nullable CharSequence charSequence) {
        // Whitespace-only text still counts as having text.
        if (charSequence == null || TextUtils.isEmpty(charSequence)) {
            return false;
        }
        return true;
    }

    @org.jetbrains.annotations.NotNull
    public static final String getOrDefault(@org.jetbrains.annotations.Nullable String value, @org.jetbrains.annotations.NotNull String defaultValue) {
        Intrinsics.checkParameterIsNotNull(defaultValue, "defaultValue");
        // TextUtils.isEmpty treats null as empty, so past this check value is non-null and the
        // throw below is not reached.
        if (TextUtils.isEmpty(value)) {
            return defaultValue;
        }
        if (value != null) {
            return value;
        }
        Intrinsics.throwNpe();
        throw null;
    }

    @org.jetbrains.annotations.NotNull
    public static final String getOrDefaultWith(@org.jetbrains.annotations.Nullable String value, @org.jetbrains.annotations.NotNull kotlin.jvm.functions.Function1<? super String, String> defaultValueProvider) {
        Intrinsics.checkParameterIsNotNull(defaultValueProvider, "defaultValueProvider");
        if (TextUtils.isEmpty(value)) {
            // The provider is only called when value is null or "", and receives that value.
            return defaultValueProvider.invoke(value);
        }
        if (value != null) {
            return value;
        }
        Intrinsics.throwNpe();
        throw null;
    }

    public static final boolean isFinFileUrl(@org.jetbrains.annotations.Nullable CharSequence charSequence) {
        return charSequence != null && StringsKt.startsWith(charSequence, "finfile://", false);
    }

    /** Whether url is fetched over the network (http or https). */
    public static final boolean isOnlineUrl(@org.jetbrains.annotations.Nullable String url) {
        return android.webkit.URLUtil.isNetworkUrl(url);
    }

    public static final boolean isWebUrl(@org.jetbrains.annotations.Nullable String url) {
        if (url == null) {
            return false;
        }
        // matches() requires the whole string to fit Patterns.WEB_URL, unlike isOnlineUrl, which
        // only looks at the scheme.
        return Patterns.WEB_URL.matcher(url).matches();
    }

    @org.jetbrains.annotations.NotNull
    public static final String replaceAppletText(@org.jetbrains.annotations.Nullable String text) {
        String appletText;
        // Inside the applet process the runtime config is used; elsewhere FinAppClient's config
        // may be null, leaving appletText null.
        if (FinAppProcessClient.INSTANCE.isFinAppProcess()) {
            appletText = AppletRuntime.Companion.getFinAppConfig().getAppletText();
        } else {
            FinAppConfig finAppConfig = FinAppClient.INSTANCE.getFinAppConfig();
            appletText = finAppConfig != null ? finAppConfig.getAppletText() : null;
        }
        // Without a 小程序 occurrence or a non-blank configured text, the input is returned
        // unchanged, with null mapped to "".
        if (text == null || !StringsKt.contains(text, "小程序", false) || appletText == null || StringsKt.isBlank(appletText)) {
            return text != null ? text : "";
        }
        return StringsKt.replace(text, "小程序", appletText, false);
    }
}
