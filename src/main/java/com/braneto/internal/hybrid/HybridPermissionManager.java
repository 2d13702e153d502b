package com.braneto.internal.hybrid;

import android.net.Uri;
import android.text.TextUtils;

/**
 * Whether a page URL may use a config's features: its scheme and host must match one of the
 * config's permission URIs ("https://*.host" also matches sub-domains).
 */
public class HybridPermissionManager {
    private final Config config;

    public HybridPermissionManager(Config config) {
        this.config = config;
    }

    public boolean isValid(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        Uri uri = Uri.parse(url);
        String host = uri.getHost();
        // URLs without a host never pass.
        if (host == null) {
            return false;
        }
        for (String permission : config.getPermissions()) {
            Uri allowed = Uri.parse(permission);
            String allowedHost = allowed.getHost();
            // Scheme must match exactly; port and path are not compared.
            if (allowedHost == null || !TextUtils.equals(allowed.getScheme(), uri.getScheme())) {
                continue;
            }
            // "*.host.com" matches "host.com" and "a.b.host.com"; the leading-dot check keeps
            // "badhost.com" out.
            if (allowedHost.startsWith("*.")) {
                String domain = allowedHost.substring(2);
                if (host.equals(domain) || host.endsWith("." + domain)) {
                    return true;
                }
            } else if (host.equals(allowedHost)) {
                return true;
            }
        }
        return false;
    }
}
