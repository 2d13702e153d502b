// Stand-in for the MiPush service's packet builder: a message of an action for an app.
package com.xiaomi.push.service;

import lib.push.protocol.ActionType;
import lib.push.protocol.NotificationPacket;

public class PushPacketBuilder {
    public static String buildMessage(String packageName, String appId, NotificationPacket packet, ActionType action) {
        return action + "|" + packageName + "|" + appId + "|" + packet.getPayload();
    }
}
