package com.syvonix.lib.applet.keyboardaccessory;

import k.g.a.e_2;

import org.json.JSONException;

/**
 * Name and data are nullable strings; several calls may throw JSONException when the data is
 * parsed.
 */
public interface ViewBridge {
   void dispatchEvent(@e_2 String name, @e_2 String data) throws JSONException;

   int getState();

   void invokeCallback(int id, @e_2 String name, @e_2 String data) throws JSONException;

   @e_2
   KeyboardAccessory getView(long viewId);

   void onDestroy();

   void publishEvent(@e_2 String name, @e_2 String data) throws JSONException;

   void removeView(long viewId);

   void updateViewHeight(long viewId, int height);
}
