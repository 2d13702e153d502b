/*
 * Mutable holder of verification inputs: headers, a name/value pair, two flags, a business token
 * and id, and extras.
 */
package com.xiaomi.jr.verification.params;

import java.util.Map;

public class VerifyParams {
    public Map<String, String> headers;
    public String name;
    public String value;
    public boolean cacheable;
    public String bizToken;
    public String bizId;
    public boolean salvage;
    public Map<String, String> extras;
}
