package com.syvonix.lib.applet.display;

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
        // Takes the text after the last "/" and then after the last "."; a name with no dot gives
        // "", so "a/b/file.tar.gz" yields "gz" and "a/b/readme" yields null.
        String extension = kotlin.text.StringsKt.c(kotlin.text.StringsKt.c(url, "/", null, 2, null), ".", "");
        return !kotlin.text.StringsKt.a((CharSequence) extension) ? extension : null;
    }

    @org.jetbrains.annotations.NotNull
    public static final String replaceApplet(@org.jetbrains.annotations.NotNull String text, @org.jetbrains.annotations.Nullable String replacement) {
        Intrinsics.checkParameterIsNotNull(text, "$this$replaceApplet");
        if (replacement != null) {
            // Replaces every occurrence, case-sensitively; a null replacement leaves the text as
            // is.
            String replaced = kotlin.text.StringsKt.a(text, "小程序", replacement, false, 4, (Object) null);
            if (replaced != null) {
                return replaced;
            }
        }
        return text;
    }

    @org.jetbrains.annotations.NotNull
    public static final String extractHtmlName(@org.jetbrains.annotations.Nullable String url) {
        String name;
        if (url == null || kotlin.text.StringsKt.a((CharSequence) url)) {
            return "";
        }
        Uri parse = Uri.parse(url);
        Intrinsics.areEqual(parse, "uri");
        String path = parse.getPath();
        if (path != null) {
            // Strips a trailing ".html" from the URI path only, so query and fragment are ignored;
            // "/pages/index.html?x=1" yields "/pages/index".
            name = kotlin.text.StringsKt.b(path, (CharSequence) ".html");
        } else {
            name = null;
        }
        if (name == null || kotlin.text.StringsKt.a((CharSequence) name)) {
            return "";
        }
        return name;
    }

    @org.jetbrains.annotations.NotNull
    public static final String ensureHtmlSuffix(@org.jetbrains.annotations.Nullable String url) {
        if (url == null || kotlin.text.StringsKt.a((CharSequence) url)) {
            return "";
        }
        Uri parse = Uri.parse(url);
        Intrinsics.areEqual(parse, "uri");
        String path = parse.getPath();
        if (path == null || kotlin.text.StringsKt.a((CharSequence) path)) {
            return "";
        }
        // Returns the path alone, not the full URL; host, query and fragment are dropped.
        if (kotlin.text.StringsKt.b(path, ".html", false, 2, null)) {
            return path;
        }
        return path + ".html";
    }

    @org.jetbrains.annotations.NotNull
    public static final Map<String, String> parseQuery(@org.jetbrains.annotations.NotNull String query) {
        Intrinsics.checkParameterIsNotNull(query, "$this$parseQuery");
        Collection pairs = new ArrayList();
        // Splits on "&" and then "="; entries without exactly one "=" are dropped, so
        // "a=1&b&c=2=3" yields only a=1. Later duplicate keys overwrite earlier ones, and values
        // are not URL-decoded.
        Iterator entries = kotlin.text.StringsKt.a(query, new String[]{"&"}, false, 0, 6, (Object) null).iterator();
        while (true) {
            if (!entries.hasNext()) {
                return MapsKt.toMap(pairs);
            }
            String entry = (String) entries.next();
            List<String> parts = kotlin.text.StringsKt.a(entry, new String[]{"="}, false, 0, 6, (Object) null);
            Pair<String, String> pair = parts.size() == 2 ? TuplesKt.to(parts.get(0), parts.get(1)) : null;
            if (pair != null) {
                pairs.add(pair);
            }
        }
    }

    public static final boolean getHasText(@org.jetbrains.annotations.Nullable CharSequence charSequence) {
        if (charSequence == null || TextUtils.isEmpty(charSequence)) {
            return false;
        }
        return true;
    }

    @org.jetbrains.annotations.NotNull
    public static final String getOrDefault(@org.jetbrains.annotations.Nullable String value, @org.jetbrains.annotations.NotNull String defaultValue) {
        Intrinsics.checkParameterIsNotNull(defaultValue, "defaultValue");
        if (TextUtils.isEmpty(value)) {
            return defaultValue;
        }
        if (value != null) {
            return value;
        }
        // Unreachable: an empty check already handled null, so this only satisfies the non-null
        // return type.
        Intrinsics.checkParameterIsNotNull();
        throw null;
    }

    @org.jetbrains.annotations.NotNull
    public static final String getOrDefaultWith(@org.jetbrains.annotations.Nullable String value, @org.jetbrains.annotations.NotNull kotlin.jvm.functions.Function1<? super String, String> defaultValueProvider) {
        Intrinsics.checkParameterIsNotNull(defaultValueProvider, "defaultValueProvider");
        if (TextUtils.isEmpty(value)) {
            // The provider receives the original value, which is null or empty here.
            return defaultValueProvider.invoke(value);
        }
        if (value != null) {
            return value;
        }
        Intrinsics.checkParameterIsNotNull();
        throw null;
    }

    public static final boolean isFinFileUrl(@org.jetbrains.annotations.Nullable CharSequence charSequence) {
        return charSequence != null && kotlin.text.StringsKt.e(charSequence, "finfile://", false, 2, (Object) null);
    }

    public static final boolean isWebUrl(@org.jetbrains.annotations.Nullable String url) {
        if (url == null) {
            return false;
        }
        // Matches the whole string against the platform web URL pattern, so surrounding text makes
        // it fail.
        return Patterns.WEB_URL.matcher(url).matches();
    }

    @org.jetbrains.annotations.NotNull
    public static final String replaceAppletText(@org.jetbrains.annotations.Nullable String text) {
        String appletText;
        // Inside the applet process the runtime config is used; elsewhere the client config, which
        // may be null.
        if (FinAppProcessClient.INSTANCE.isFinAppProcess()) {
            appletText = AppletRuntime.Companion.getFinAppConfig().getAppletText();
        } else {
            FinAppConfig finAppConfig = FinAppClient.INSTANCE.getFinAppConfig();
            appletText = finAppConfig != null ? finAppConfig.getAppletText() : null;
        }
        // Returns the text unchanged (or "" for null) unless it contains "小程序" and a non-blank
        // replacement is configured.
        if (text == null || !kotlin.text.StringsKt.c((CharSequence) text, (CharSequence) "小程序", false, 2, (Object) null) || appletText == null || kotlin.text.StringsKt.a((CharSequence) appletText)) {
            return text != null ? text : "";
        }
        return kotlin.text.StringsKt.a(text, "小程序", appletText, false, 4, (Object) null);
    }
}
