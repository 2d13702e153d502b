/*
 * Runnable that serializes a notification packet into a push message with the Notification action
 * and sends it through the running push service for the packet's package. When the shared service
 * instance is not an XMPushService, it only logs a message and nothing is sent.
 */
package com.xiaomi.push.service;

import lib.push.protocol.ActionType;
import lib.push.protocol.NotificationPacket;
import lib.push.protocol.ThriftSerializer;

final class UploadNotificationTask implements Runnable {
    final NotificationPacket packet;

    UploadNotificationTask(NotificationPacket packet) {
        super();
        this.packet = packet;
    }

    @Override
    public void run() {
        byte[] bytes = ThriftSerializer.toBytes(PushPacketBuilder.buildMessage(packet.getPackageName(), packet.getAppId(), packet, ActionType.Notification));
        // The instanceof test is also false for a null instance, which takes the logging branch.
        if (PushServiceHolder.instance instanceof XMPushService) {
            ((XMPushService) PushServiceHolder.instance).sendMessage(this.packet.getPackageName(), bytes, true);
        } else {
            lib.push.common.util.log.Logger.log("UNDatas UploadNotificationDatas failed because not xmsf");
        }
    }
}
