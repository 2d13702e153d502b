/*
 * Handles open, app and web pushes. A non-empty content field goes to EntryPushHandler as a
 * complete message, so it must itself be JSON holding an entry object; an object value also works,
 * since optString returns it as JSON text. Without content, the wallet app opens through an
 * implicit view action.
 */
package com.norlatix.push;

import android.content.Context;
import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

public class WalletPushHandler extends PushHandler{
    private static final String CONTENT_KEY = "content";

    @Override
    public void handle( Context context, String content) {
        try {
            JSONObject json = new JSONObject(content);
            String entry = json.optString(CONTENT_KEY);

            // optString never returns null; a missing key yields "", which opens the wallet app.
            if (!entry.isEmpty()) {
                EntryPushHandler handler = new EntryPushHandler();
                handler.handle(context, entry);
            } else {
                // open wallet app
                Intent intent = new Intent("com.xiaomi.action.VIEW_NORLATIX_WALLET");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
