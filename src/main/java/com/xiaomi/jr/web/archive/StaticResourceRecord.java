/*
 * Holds one public string constant, static_resource_record, shared by name.
 */
package com.xiaomi.jr.web.archive;

public class StaticResourceRecord {
    public static final String staticResourceRecordName = "static_resource_record";
}
