/*
 * Reads the WebView cookie store for a URL into a name-to-value map, and builds cookie strings
 * through a fluent builder that newCookie seeds with url, name and value. The builder's optional
 * setters add domain, path and max-age, toString assembles them into one string, and applyTo hands
 * that string to the given CookieManager under the stored url.
 */
package com.norlatix.common.util;

import android.text.TextUtils;
import android.webkit.CookieManager;

import java.util.HashMap;
import java.util.Map;

public class CookieUtils {

    /**
     * Splits the stored cookie string on ';' and then on '=', so "a=1; b=2" gives {a=1, b=2}.
     * Names are trimmed but values are kept as they are. A pair whose value itself contains '='
     * splits into more than two parts and is left out, and a repeated name keeps its last value.
     */
    public static Map<String, String> getCookies(String url) {
        Map<String, String> map = new HashMap<String, String>();
        CookieManager cookieManager = CookieManager.getInstance();
        String cookieValue = cookieManager.getCookie(url);
        // A null or empty cookie string yields the empty map, not null.
        if (TextUtils.isEmpty(cookieValue)) {
            return map;
        }

        String[] cookies = cookieValue.split(";");
        for (String cookie : cookies) {
            String[] nameValuePair = cookie.split("=");
            if (nameValuePair.length == 2) {
                map.put(nameValuePair[0].trim(), nameValuePair[1]);
            }
        }

        return map;
    }

    public static CookieBuilder newCookie(String url, String name, String value) {
        CookieBuilder cookieBuilder = new CookieBuilder();
        cookieBuilder.setUrl(url);
        cookieBuilder.setName(name);
        cookieBuilder.setValue(value);

        return cookieBuilder;
    }

    public static class CookieBuilder {
        private String url;
        private String name;
        private String value;
        private String domain;
        /**
         * The path defaults to the site root, so a path attribute is emitted unless it is set to
         * null.
         */
        private String path = "/";
        /**
         * -1 means no max-age attribute is written; any other value, including 0, is emitted.
         */
        private int maxAge = -1;

        public CookieBuilder setDomain(String domain) {
            this.domain = domain;
            return this;
        }

        public CookieBuilder setName(String name) {
            this.name = name;
            return this;
        }

        public CookieBuilder setPath(String path) {
            this.path = path;
            return this;
        }

        public CookieBuilder setUrl(String url) {
            this.url = url;
            return this;
        }

        public CookieBuilder setValue(String value) {
            this.value = value;
            return this;
        }

        /**
         * Produces strings such as "sid=abc;domain=.x.com;path=/;max-age=60" and skips null
         * attributes. A null name or value is appended as the text "null" by StringBuilder.
         */
        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();
            builder.append(name);
            builder.append("=");
            builder.append(value);
            appendAttribute(builder, "domain", domain);
            appendAttribute(builder, "path", path);
            if (maxAge != -1) {
                appendAttribute(builder, "max-age", String.valueOf(maxAge));
            }
            return builder.toString();
        }

        public CookieBuilder setMaxAge(int maxAge) {
            this.maxAge = maxAge;
            return this;
        }

        /**
         * The cookie is scoped to the url given to newCookie or setUrl, and its string comes from
         * toString.
         */
        public void applyTo(CookieManager cookieManager) {
            cookieManager.setCookie(url, toString());
        }

        private void appendAttribute(StringBuilder builder, String key, String value) {
            if (value == null || builder == null) {
                return;
            }

            builder.append(";");
            builder.append(key);
            builder.append("=");
            builder.append(value);
        }
    }
}
