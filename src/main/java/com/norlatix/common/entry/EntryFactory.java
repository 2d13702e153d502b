package com.norlatix.common.entry;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.norlatix.common.error.PaymentException;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Factory for {@link Entry}.
 */
public class EntryFactory {
    private final static String TAG = "EntryFactory";

    /**
     * Create {@link Entry} with required values.
     *
     * @param id entry id.
     * @param type entry type.
     * @return an Entry implement.
     */
    public static Entry create(String id, Entry.EntryType type) {
        Entry entry = new Entry();
        entry.mId = id;
        entry.mType = type;
        return entry;
    }

    /**
     * Resolve {@link Entry.EntryType}
     *
     * @param uri uri contain 'type' parameter.
     * @return entry type, or null if none could be resolved.
     */
    public static Entry.EntryType resolveType(Context context, Uri uri) {
        Entry.EntryType type = null;

        // An empty or absent type parameter counts the same as an unknown one and drops to the
        // id-based fallback below.
        String value = uri.getQueryParameter("type");
        if (!TextUtils.isEmpty(value)) {
            type = Entry.EntryType.getType(value);
        }

        if (type == null) { // fallback to id
            String id = uri.getQueryParameter("id");
            if (TextUtils.isEmpty(id)) { // no id, no type
                return null;
            }
            // An id with a locally available entry resolves to LOCAL; any other id, including one
            // unknown to the manager, resolves to WEB.
            if (EntryManager.getInstance().isEntryAvailable(context, id)) {
                type = Entry.EntryType.LOCAL;
            } else {
                type = Entry.EntryType.WEB;
            }
        }

        return type;
    }

    /**
     * Create an entry from its JSON form.
     */
    public static Entry fromJson(JSONObject json) throws PaymentException {
        Entry entry = new Entry();
        entry.loadFromJson(json);
        return entry;
    }

    /**
     * Parse Entry from JSON String.
     *
     * @param jsonString must be a json format String
     * @return Entry implement or null.
     */
    public static Entry parse(String jsonString) {
        // Null and empty input both return null without trying to parse.
        if (TextUtils.isEmpty(jsonString)) {
            return null;
        }

        Entry entry = null;

        // Both parse failures and entry-loading failures are logged and yield null, so callers
        // cannot tell bad JSON from a rejected entry.
        try {
            JSONObject json = new JSONObject(jsonString);
            entry = fromJson(json);
        } catch (PaymentException e) {
            Log.d(TAG, "create entry failed", e);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return entry;
    }

    /**
     * Get an entry for given uri, returns null if nothing resolved.
     *
     * @param uri id and type must be included.
     * @return an entry or null.
     */
    public static Entry fromUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }

        // The id is required before the type is looked at; a uri with a type but no id returns
        // null.
        String id = uri.getQueryParameter("id");
        if (TextUtils.isEmpty(id)) {
            return null;
        }

        Entry.EntryType type = null;

        String value = uri.getQueryParameter("type");
        if (!TextUtils.isEmpty(value)) {
            type = Entry.EntryType.getType(value);
        }

        if (type == null) { // fallback to id
            if (EntryManager.getInstance().isEntryAvailable(context, id)) {
                type = Entry.EntryType.LOCAL;
            } else {
                type = Entry.EntryType.WEB;
            }
        }

        // A type that resolves to anything other than LOCAL or WEB is rejected, so only those two
        // kinds are ever built from a uri.
        if (type != Entry.EntryType.LOCAL && type != Entry.EntryType.WEB) {
            return null;
        }

        Entry entry = create(id, type);
        // The full uri string is kept, including the id and type parameters that the extras map
        // leaves out.
        entry.mUrl = uri.toString();
        entry.mExtraData = extractExtras(uri);

        return entry;
    }

    /**
     * Extract extra parameters form given Uri
     *
     * @param uri the norlatix url contain 'id' and 'type'
     * @return a map contain all the extra parameters.
     */
    private static Map<String, Object> extractExtras(Uri uri) {
        if (uri == null) {
            return null;
        }

        Map<String, Object> extras = new HashMap<>();

        // Each distinct parameter name is visited once; with repeated names only the first value
        // is read.
        Set<String> keys = uri.getQueryParameterNames();
        for (String key : keys) {
            if (TextUtils.isEmpty(key)) {
                continue;
            }

            // Keys already carried by the entry itself, or used for routing, are left out of the
            // extras.
            if (TextUtils.equals(key, "id")) {
                continue;
            }

            if (TextUtils.equals(key, "type")) {
                continue;
            }

            if (TextUtils.equals(key, "url")) {
                continue;
            }

            if (TextUtils.equals(key, "intentUri")) {
                continue;
            }

            if (TextUtils.equals(key, "packageName")) {
                continue;
            }

            String value = uri.getQueryParameter(key);
            // Only "true" or "false", in any case, become Booleans; for example "TRUE" is stored
            // as Boolean true and "1" stays the String "1".
            if ("false".equals(value.toLowerCase())
                    || "true".equals(value.toLowerCase())) {
                extras.put(key, Boolean.valueOf(value));
            } else {
                extras.put(key, value);
            }
        }

        return extras;
    }

}
