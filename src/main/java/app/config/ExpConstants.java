/*
 * Shared constants for the experiment config code, covering a default timeout, layer and domain
 * path prefixes, a config URL template, a tag and size and age limits.
 */
package app.config;

public class ExpConstants {
    public static final Integer DEFAULT_TIMEOUT = 1000;
    public static final String EXP_DOMAIN_PATH = "/ExpLayer/ExpDomain/";
    public static final String NON_OVERLAP_DOMAIN_PATH = "/ExpLayer/NonOverLapDomain/";
    public static final String LAUNCH_DOMAIN_PATH = "/LaunchLayer/LaunchDomain/";
    /**
     * The %s placeholder is filled with the app name by String.format-style substitution.
     */
    public static final String CONFIG_URL_TEMPLATE = "https://cdn.exp-config.example/service/getExpConf?appName=%s";
    public static final String ABTEST_TAG = "abtest";
    public static final int MAX_CONFIG_AGE = 300;
    public static final int MAX_ENTRIES_PER_LAYER = 20;
}
