/*
 * Shared constants for the uplink code: a protocol version, the preferences key that holds the
 * cached gateway config, type codes, and the scenes with their short codes.
 */
package account.uplink;

public class PassportConstants {

    public static final int VERSION = 2;

    public static final String SMS_GATEWAY_KEY = "sms_gw_config_v2";

    public static final String LOGIN_SCENE_ID = "login";

    public static final String COUNTRY_CODE = "PH";

    public static final String PH_TYPE = "PH";

    public static final String MO_TYPE = "MO";

    public enum Scene {
        LOGIN("LG"), REGISTER("RG");

        String sceneId;

        Scene(String sceneId) {
            this.sceneId = sceneId;
        }

        public String getSceneId() {
            return sceneId;
        }
    }
}
