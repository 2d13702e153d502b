package account.uplink.model;

import android.text.TextUtils;

public class SmsGatewayConfig {

    public final boolean success;

    public final String config;

    public SmsGatewayConfig(boolean success, String config) {
        this.success = success;
        this.config = config;
    }

    /**
     * Serialize the config info into string to store in preference.
     * This function returns a string starting with "1;" or "0;" and then followed by
     * the config content.
     */
    public String serialize() {
        StringBuilder builder = new StringBuilder();
        // Example: success true with config "abc" gives "1;abc".
        builder.append(success ? "1" : "0").append(";").append(config);
        return builder.toString();
    }

    /**
     * Parse saved string to SmsGatewayConfig object.
     * The saved string format shows in the description of `serialize` function.
     */
    public static SmsGatewayConfig parse(String cfgStr) {
        // Null or empty saved text gives null, meaning no config is stored.
        if (TextUtils.isEmpty(cfgStr)) {
            return null;
        }

        String[] cfgParts = cfgStr.split(";", -1);
        // Any first part other than "1" reads as false.
        boolean success = cfgParts[0].equals("1");
        String config = cfgParts[1];

        // An empty config part gives null instead of an object.
        if (TextUtils.isEmpty(config)) {
            return null;
        } else {
            return new SmsGatewayConfig(success, config);
        }
    }
}
