// Stand-in for the MiPush service's notification packet: the app and the notification's text.
package lib.push.protocol;

public class NotificationPacket {
    private final String packageName;
    private final String appId;
    private final String payload;

    public NotificationPacket(String packageName, String appId, String payload) {
        this.packageName = packageName;
        this.appId = appId;
        this.payload = payload;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getAppId() {
        return appId;
    }

    public String getPayload() {
        return payload;
    }
}
