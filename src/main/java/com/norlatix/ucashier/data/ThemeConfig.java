/*
 * Parses a day colour set and a night colour set from JSON into Android colour ints, and getTheme
 * returns the set for the requested mode. Each set is parsed on its own, so one mode can be null
 * while the other is present, and getTheme passes that null to the caller. Every colour string
 * goes through Color.parseColor.
 */
package com.norlatix.ucashier.data;

import android.graphics.Color;

import com.norlatix.sdk.common.utils.CommonLog;

import java.io.Serializable;

import org.json.JSONObject;

public class ThemeConfig implements Serializable {
    private static final String TAG = "UCashier_ThemeInfo";
    private ThemeColors dayTheme;
    private ThemeColors nightTheme;

    public ThemeColors getTheme(boolean isNightTheme) {
        return isNightTheme ? nightTheme : dayTheme;
    }

    /**
     * A null input returns null; any non-null object always yields a config, even when both colour
     * sets failed to parse.
     */
    public static ThemeConfig fromJson(JSONObject json) {
        ThemeConfig config = new ThemeConfig();

        if (json == null) {
            return null;
        }

        config.dayTheme = ThemeColors.fromJson(json.optJSONObject("dayThemeInfo"));
        config.nightTheme = ThemeColors.fromJson(json.optJSONObject("nightThemeInfo"));

        return config;
    }

    public static class ThemeColors implements Serializable {
        /**
         * This is public and mutable, and its value is read when each ThemeColors is constructed,
         * so changing it only affects sets created afterwards.
         */
        public static int defaultColor = Color.WHITE;
        private int orderFeeColor;

        private int radioBtnBgColor;
        private int btnBgColor;
        private int btnTxtColor;
        private int instmntSelectedFrameColor;
        private int instmntSelectedBgColor;
        private int instmntSelectedTxtColor;
        private int instmntDetailSelectedTxtColor = defaultColor;

        public int getBtnBgColor() {
            return btnBgColor;
        }

        public int getBtnTxtColor() {
            return btnTxtColor;
        }

        public int getInstmntDetailSelectedTxtColor() {
            return instmntDetailSelectedTxtColor;
        }

        public int getInstmntSelectedBgColor() {
            return instmntSelectedBgColor;
        }

        public int getInstmntSelectedFrameColor() {
            return instmntSelectedFrameColor;
        }

        public int getInstmntSelectedTxtColor() {
            return instmntSelectedTxtColor;
        }

        public int getOrderFeeColor() {
            return orderFeeColor;
        }

        public int getRadioBtnBgColor() {
            return radioBtnBgColor;
        }

        /**
         * Every colour except instmntDetailSelectedTxtColor is required. A missing key, a string
         * that parseColor rejects, or a null json (which fails on the first getString) is caught
         * below and makes the whole set null.
         */
        public static ThemeColors fromJson(JSONObject json) {
            try {
                ThemeColors colors = new ThemeColors();

                colors.orderFeeColor = Color.parseColor(json.getString("orderFeeColor"));

                colors.radioBtnBgColor = Color.parseColor(json.getString("radioBtnBgColor"));
                colors.btnBgColor = Color.parseColor(json.getString("btnBgColor"));
                colors.btnTxtColor = Color.parseColor(json.getString("btnTxtColor"));
                colors.instmntSelectedFrameColor =
                        Color.parseColor(json.getString("instmntSelectedFrameColor"));
                colors.instmntSelectedBgColor =
                        Color.parseColor(json.getString("instmntSelectedBgColor"));
                colors.instmntSelectedTxtColor =
                        Color.parseColor(json.getString("instmntSelectedTxtColor"));
                // This colour is optional: optString gives an empty string when the key is absent,
                // parseColor fails on that, and the field keeps defaultColor.
                try {
                    colors.instmntDetailSelectedTxtColor =
                            Color.parseColor(json.optString("instmntDetailSelectedTxtColor"));
                } catch (Exception ex) {
                    CommonLog.d(TAG, "parse instmntDetailSelectedTxtColor failed, ignore...");
                }

                return colors;
            } catch (Exception ex) {
                CommonLog.d(TAG, "parse colors failed", ex);
                return null;
            }
        }
    }
}
