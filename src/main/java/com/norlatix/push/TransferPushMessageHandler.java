package com.norlatix.push;

import android.content.Context;
import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A transfer push opens the entry it carries (the transfer's page), or the wallet when it carries
 * none.
 */
public class TransferPushMessageHandler extends PushHandler {
    private static final String ENTRY_KEY = "entry";

    @Override
    void handle(Context context, String content) {
        try {
            JSONObject json = new JSONObject(content);
            if (json.has(ENTRY_KEY)) {
                // The whole content, not just the entry value, goes to EntryPushHandler.
                new EntryPushHandler().handle(context, content);
                return;
            }
        } catch (JSONException e) {
            // Content that isn't a JSON object falls through to the wallet, as does one without
            // "entry".
            e.printStackTrace();
        }
        Intent intent = new Intent("com.xiaomi.action.VIEW_NORLATIX_WALLET");
        // NEW_TASK is needed because context need not be an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
