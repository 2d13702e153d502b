/*
 * Contract for a bridge that dispatches and publishes named events with string data, answers
 * callbacks by id, looks up, resizes or removes KeyboardAccessory views by numeric id, and reports
 * a state.
 */
package com.syvonix.lib.applet.keyboardaccessory;

import org.jetbrains.annotations.Nullable;

import org.json.JSONException;

public interface ViewBridge {
   void dispatchEvent(@Nullable String name, @Nullable String data) throws JSONException;

   int getState();

   void invokeCallback(int id, @Nullable String name, @Nullable String data) throws JSONException;

   @Nullable
   KeyboardAccessory getView(long viewId);

   void onDestroy();

   void publishEvent(@Nullable String name, @Nullable String data) throws JSONException;

   void removeView(long viewId);

   void updateViewHeight(long viewId, int height);
}
