/*
 * Reads a push's entry field as JSON text and parses it into an Entry. When the entry has a URL,
 * its from parameter becomes the environment source and is registered as a from property with the
 * analytics tracker. Every failure, including a missing entry field, is caught and printed, so the
 * dispatcher carries on.
 */
package com.norlatix.push;

import android.content.Context;
import android.text.TextUtils;

import com.norlatix.common.entry.Entry;
import com.norlatix.common.entry.EntryFactory;
import com.xiaomi.jr.common.Environment;
import com.xiaomi.jr.common.utils.StringUtils;
import com.xiaomi.jr.sensorsdata.SensorsTracker;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SourceTrackPushHandler extends PushHandler {
    @Override
    void handle(Context context, String content) {

        try {
            JSONObject json = new JSONObject(content);
            String entryData = json.getString("entry");

            Entry entry = EntryFactory.parse(entryData);
            if (null != entry && !TextUtils.isEmpty(entry.mUrl)) {
                String source = StringUtils.getUrlParam(entry.mUrl, "from");
                Environment.setEnvironment(source);
                Map<String, String> params = new HashMap<>();
                params.put("from", source);
                SensorsTracker.getInstance().registerProperties(params);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
