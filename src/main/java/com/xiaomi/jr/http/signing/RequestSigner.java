/*
 * Builds a request signature by hashing one canonical string: the upper-cased method, the
 * lower-cased host with any non-default port, the URL path without its query, then the sorted,
 * URL-encoded parameters followed by a secret.
 */
package com.xiaomi.jr.http.signing;

import com.xiaomi.jr.common.utils.HashUtils;
import com.xiaomi.jr.http.utils.UrlEncodeUtils;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;
import java.util.TreeMap;

public class RequestSigner {
    public static String sign(Map<String, String> params, String url, String method){
        method = method.toUpperCase();
        String host = null;
        String pathAndQuery = null;
        try {
            URL parsedUrl = new URL(url);
            host = parsedUrl.getHost().toLowerCase();
            pathAndQuery = parsedUrl.getPath();
            int port = parsedUrl.getPort();
            if (port != -1 && port != 80 && port != 443) {
                host += ":" + port;
            }
        } catch (MalformedURLException ignored) {
        }

        // TreeMap orders keys in natural String order, so {b=2, a=1} becomes "a=1&b=2&"; each pair
        // ends with '&', which the appended secret then follows.
        TreeMap<String, String> sortedParams = new TreeMap<String, String>(params);
        StringBuilder paramString = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : sortedParams.entrySet()) {
                // The request's own signature parameter is left out of what gets signed.
                if (entry.getKey().equals("sign"))
                    continue;

                String key = UrlEncodeUtils.encode(entry.getKey());
                String value = UrlEncodeUtils.encode(entry.getValue());
                paramString.append(key);
                paramString.append("=");
                paramString.append(value);
                paramString.append("&");
            }
        } catch (Exception e) {
            // Any failure while encoding a key or value makes the whole result null.
            return null;
        }

        StringBuilder signature = new StringBuilder()
                .append(method)
                .append("\n")
                .append(host)
                .append("\n")
                .append(pathAndQuery)
                .append("\n")
                .append(paramString)
                .append("secret=").append("YOUR_SIGNING_SECRET");

        return HashUtils.hash(signature.toString());
    }

}
