// Stand-in for the eID SDK's signing session: "appName,session,appProvider". Not the vendor's code.
package com.ixlano.eidapi;

public class SessionResult {
    private String appName;
    private long session = -1;
    private String appProvider;

    public SessionResult(byte[] data) {
        if (data == null || data.length == 0) {
            return;
        }
        String[] parts = new String(data).split(",", -1);
        if (parts.length != 3) {
            return;
        }
        try {
            session = Long.parseLong(parts[1].trim());
        } catch (NumberFormatException e) {
            return;
        }
        appName = parts[0];
        appProvider = parts[2];
    }

    public String getAppName() {
        return appName;
    }

    public long getSession() {
        return session;
    }

    public String getAppProvider() {
        return appProvider;
    }
}
