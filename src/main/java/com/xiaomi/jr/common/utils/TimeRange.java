/*
 * Holds a pair of start and end times as public long fields.
 */
package com.xiaomi.jr.common.utils;

public class TimeRange {
    public long startTime;
    public long endTime;
}
