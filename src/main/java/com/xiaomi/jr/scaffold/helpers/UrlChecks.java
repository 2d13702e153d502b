package com.xiaomi.jr.scaffold.helpers;

import com.xiaomi.jr.common.utils.StringUtils;

/**
 * Checks on deep links before they are routed.
 */
public class UrlChecks {

    /**
     * A link needs processing when its processed form differs from it.
     */
    public static boolean needsProcessing(String url) {
        return url != null && !url.equals(StringUtils.processUrl(url));
    }
}
