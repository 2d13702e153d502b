/*
 * Opens PushEntryActivity for a push whose JSON has an entry object, passing that object as JSON
 * text in the entry extra. A missing or non-object entry, or unparsable content, throws
 * JSONException, which is only printed, so nothing is launched.
 */
package com.norlatix.push;

import android.content.Context;
import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

public class EntryPushHandler extends PushHandler{
    private static final String ENTRY_KEY = "entry";
    @Override
    public void handle( Context context, String content) {
        try {
            JSONObject json = new JSONObject(content);

            JSONObject entryValues = json.getJSONObject(ENTRY_KEY);

            Intent intent = new Intent(context, PushEntryActivity.class);
            intent.putExtra("entry", entryValues.toString());
            // NEW_TASK lets a non-activity context start the screen; CLEAR_TOP removes any
            // activities above an existing instance.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
