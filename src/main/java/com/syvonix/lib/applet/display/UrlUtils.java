package com.syvonix.lib.applet.display;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Patterns;

import com.syvonix.lib.applet.client.FinAppClient;
import com.syvonix.lib.applet.client.FinAppConfig;
import com.syvonix.lib.applet.client.FinAppProcessClient;
import com.syvonix.lib.applet.main.AppletRuntime;

import h.c3.w.k0;
import h.o1;
import h.s2.z0;
import h.t0;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class UrlUtils {

    @k.g.a.e_2
    public static final String fileExt(@k.g.a.d_2 String url) {
        k0.f(url, "$this$fileExt");
        // Takes the text after the last "/" and then after the last "."; a name with no dot gives
        // "", so "a/b/file.tar.gz" yields "gz" and "a/b/readme" yields null.
        String extension = h.l3.s.c(h.l3.s.c(url, "/", null, 2, null), ".", "");
        return !h.l3.s.a((CharSequence) extension) ? extension : null;
    }

    @k.g.a.d_2
    public static final String replaceApplet(@k.g.a.d_2 String text, @k.g.a.e_2 String replacement) {
        k0.f(text, "$this$replaceApplet");
        if (replacement != null) {
            // Replaces every occurrence, case-sensitively; a null replacement leaves the text as
            // is.
            String replaced = h.l3.s.a(text, "小程序", replacement, false, 4, (Object) null);
            if (replaced != null) {
                return replaced;
            }
        }
        return text;
    }

    @k.g.a.d_2
    public static final String extractHtmlName(@k.g.a.e_2 String url) {
        String name;
        if (url == null || h.l3.s.a((CharSequence) url)) {
            return "";
        }
        Uri parse = Uri.parse(url);
        k0.a(parse, "uri");
        String path = parse.getPath();
        if (path != null) {
            // Strips a trailing ".html" from the URI path only, so query and fragment are ignored;
            // "/pages/index.html?x=1" yields "/pages/index".
            name = h.l3.s.b(path, (CharSequence) ".html");
        } else {
            name = null;
        }
        if (name == null || h.l3.s.a((CharSequence) name)) {
            return "";
        }
        return name;
    }

    @k.g.a.d_2
    public static final String ensureHtmlSuffix(@k.g.a.e_2 String url) {
        if (url == null || h.l3.s.a((CharSequence) url)) {
            return "";
        }
        Uri parse = Uri.parse(url);
        k0.a(parse, "uri");
        String path = parse.getPath();
        if (path == null || h.l3.s.a((CharSequence) path)) {
            return "";
        }
        // Returns the path alone, not the full URL; host, query and fragment are dropped.
        if (h.l3.s.b(path, ".html", false, 2, null)) {
            return path;
        }
        return path + ".html";
    }

    @k.g.a.d_2
    public static final Map<String, String> parseQuery(@k.g.a.d_2 String query) {
        k0.f(query, "$this$parseQuery");
        Collection pairs = new ArrayList();
        // Splits on "&" and then "="; entries without exactly one "=" are dropped, so
        // "a=1&b&c=2=3" yields only a=1. Later duplicate keys overwrite earlier ones, and values
        // are not URL-decoded.
        Iterator entries = h.l3.s.a(query, new String[]{"&"}, false, 0, 6, (Object) null).iterator();
        while (true) {
            if (!entries.hasNext()) {
                return z0.a(pairs);
            }
            String entry = (String) entries.next();
            List<String> parts = h.l3.s.a(entry, new String[]{"="}, false, 0, 6, (Object) null);
            t0<String, String> pair = parts.size() == 2 ? o1.a(parts.get(0), parts.get(1)) : null;
            if (pair != null) {
                pairs.add(pair);
            }
        }
    }

    public static final boolean getHasText(@k.g.a.e_2 CharSequence charSequence) {
        if (charSequence == null || TextUtils.isEmpty(charSequence)) {
            return false;
        }
        return true;
    }

    @k.g.a.d_2
    public static final String getOrDefault(@k.g.a.e_2 String value, @k.g.a.d_2 String defaultValue) {
        k0.f(defaultValue, "defaultValue");
        if (TextUtils.isEmpty(value)) {
            return defaultValue;
        }
        if (value != null) {
            return value;
        }
        // Unreachable: an empty check already handled null, so this only satisfies the non-null
        // return type.
        k0.f();
        throw null;
    }

    @k.g.a.d_2
    public static final String getOrDefaultWith(@k.g.a.e_2 String value, @k.g.a.d_2 h.c3.v.l_2<? super String, String> defaultValueProvider) {
        k0.f(defaultValueProvider, "defaultValueProvider");
        if (TextUtils.isEmpty(value)) {
            // The provider receives the original value, which is null or empty here.
            return defaultValueProvider.invoke(value);
        }
        if (value != null) {
            return value;
        }
        k0.f();
        throw null;
    }

    public static final boolean isFinFileUrl(@k.g.a.e_2 CharSequence charSequence) {
        return charSequence != null && h.l3.s.e(charSequence, "finfile://", false, 2, (Object) null);
    }

    public static final boolean isWebUrl(@k.g.a.e_2 String url) {
        if (url == null) {
            return false;
        }
        // Matches the whole string against the platform web URL pattern, so surrounding text makes
        // it fail.
        return Patterns.WEB_URL.matcher(url).matches();
    }

    @k.g.a.d_2
    public static final String replaceAppletText(@k.g.a.e_2 String text) {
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
        if (text == null || !h.l3.s.c((CharSequence) text, (CharSequence) "小程序", false, 2, (Object) null) || appletText == null || h.l3.s.a((CharSequence) appletText)) {
            return text != null ? text : "";
        }
        return h.l3.s.a(text, "小程序", appletText, false, 4, (Object) null);
    }
}
