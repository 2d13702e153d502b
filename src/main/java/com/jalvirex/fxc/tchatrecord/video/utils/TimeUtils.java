/*
 * Formats a count of seconds as minutes:seconds with two-digit fields, letting the minutes grow
 * past two digits when needed; for example 7 gives "00:07", 75 gives "01:15" and 605 gives
 * "10:05".
 */
package com.jalvirex.fxc.tchatrecord.video.utils;

public class TimeUtils{
    public static String calculateTime(int mCount) {
        String timeStr = null;
        int minute;
        int second;
        // Counts of a minute or more are split into minutes and seconds, and each field below 10
        // gets a leading zero.
        if (mCount >= 60) {
            minute = mCount / 60;
            second = mCount % 60;
            if (minute >= 0 && minute < 10) {
                if (second >= 0 && second < 10) {
                    timeStr = "0" + minute + ":" + "0" + second;
                } else {
                    timeStr = "0" + minute + ":" + second;
                }
            } else {
                if (second >= 0 && second < 10) {
                    timeStr = minute + ":" + "0" + second;
                } else {
                    timeStr = minute + ":" + second;
                }
            }
        } else {
            // Under a minute the minutes field is always "00".
            if (mCount >= 0 && mCount < 10) {
                timeStr = "0" + "0:" + "0" + mCount;
            } else {
                timeStr = "0" + "0:" + mCount;
            }
        }
        return timeStr;
    }
}
