package com.xiaomi.jr.verification;

import java.util.HashMap;
import java.util.Map;

/**
 * The route the server chose for a verification: which verifier type (data source) runs, and the
 * options (licence, action counts, ids) handed to it. A data source of 0 means no route.
 */
public class RouteResult {
    public int dataSource;
    /**
     * Handed to Verifier.setOptions. The config verifier reads "biz_token" from here.
     */
    public final Map<String, Object> params = new HashMap<>();
}
