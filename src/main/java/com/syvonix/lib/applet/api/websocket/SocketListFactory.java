/*
 * Supplies a new empty ArrayList as the first value of the lazy list in which WebSocketManager
 * tracks its WebSocketClient instances.
 */
package com.syvonix.lib.applet.api.websocket;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.functions.Function0;

import org.jetbrains.annotations.NotNull;

final class SocketListFactory implements Function0<List<WebSocketClient>> {
   public static final SocketListFactory INSTANCE = new SocketListFactory();

   SocketListFactory() {
   }

   @NotNull
   @Override
   public final List<WebSocketClient> invoke() {
      return new ArrayList<>();
   }
}
