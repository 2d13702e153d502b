package app.experiment;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Reads a rule "key=value&key2=value2" into its conditions; an empty rule has none.
 */
public class ExpRuleParser {

    public static Map<String, String> parse(String rule) {
        Map<String, String> conditions = new LinkedHashMap<>();
        if (rule == null || rule.trim().isEmpty()) {
            return conditions;
        }
        // Runs of '&' count as one separator, so "a=1&&b=2" gives two conditions.
        for (String part : rule.split("&+")) {
            int eq = part.indexOf('=');
            // Parts without '=' or starting with '=' are dropped; a repeated key keeps its last
            // value.
            if (eq > 0) {
                // Splits at the first '=': "a=b=c" gives key "a", value "b=c".
                conditions.put(part.substring(0, eq).trim(), part.substring(eq + 1).trim());
            }
        }
        return conditions;
    }
}
