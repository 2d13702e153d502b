/*
 * Speaks a push's text through one shared TextToSpeech engine. It speaks only when the entry id is
 * MIC_MERCHANTS_ID, extra.proType is trans and that id's speech switch is on. speak creates the
 * engine on first use and then runs verifySpeech from its init listener, or runs it directly once
 * the engine exists. Switch values live in a static cache backed by SharedPreferences. saveStatus
 * writes both, getStatus reads preferences and seeds the cache, and shutdown clears the cache and
 * releases the engine.
 */
package com.norlatix.push;

import android.content.Context;
import android.content.SharedPreferences;
import android.speech.tts.TextToSpeech;
import android.text.TextUtils;

import com.norlatix.common.util.WalletLogger;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TtsSpeechHelper {

    private static final String TAG = "TextSpeecher";
    private static final String ENTRY_KEY = "entry";
    private static final String SPEECH_SWITCH_PREF = "speechSwi";
    private static final String PRO_TYPE_KEY = "proType";
    private static final String ID_KEY = "id";
    public static final String MIC_MERCHANTS_ID = "mic_merchants";
    private static final String EXTRA_KEY = "extra";
    private static final String TRANS_TYPE = "trans";
    private static final String STATUS_CLOSED = "1";

    private static TextToSpeech tts;
    private static Map<String, String> statusCache = new HashMap<>();

    private TtsSpeechHelper(){
    }

    /**
     * QUEUE_ADD appends, so several pushes are read in order instead of cutting each other off.
     * Every literal null substring is removed first, e.g. "paid null" becomes "paid ". Nothing
     * happens while tts is null.
     */
    private static void speakContent(String content) {
        log("speechContent called");
        if (tts != null) {
            tts.speak(content.replace("null", ""), TextToSpeech.QUEUE_ADD, null);
        }
    }

    public static void speak(final Context context, final String entry, final String content) {
        // first init tts
        log("TTS speech called");
        if (tts == null) {
            log("TTS Speech is null!");
            // The request that creates the engine is checked only from this listener, after a
            // SUCCESS status and after the CHINA locale is set; a failed init drops it with a log.
            tts = new TextToSpeech(context, status -> {
                if (tts != null && status == TextToSpeech.SUCCESS) {
                    int result = tts.setLanguage(Locale.CHINA);
                    log("setLanguage result =" + result);
                    verifySpeech(context, entry, content);
                } else {
                    log("TTS Speech init fail");
                }
            });
        } else verifySpeech(context, entry, content);
    }

    private static void verifySpeech(Context context, String entry, String content) {
        log("push speechVerify called");
        // entry is the raw push JSON; each level must start with "{" or the method returns
        // quietly. Example that is spoken:
        // {"entry":{"id":"mic_merchants","extra":{"proType":"trans"}}}. optString returns nested
        // objects as JSON text, so entry and extra may be objects or JSON strings.
        if (entry == null || TextUtils.isEmpty(entry) || !entry.startsWith("{")) {
            log("content illegal ==" + entry);
            return;
        }
        try {
            JSONObject json = new JSONObject(entry);
            String entryJson = json.optString(ENTRY_KEY);
            if (TextUtils.isEmpty(entryJson) || !entryJson.startsWith("{")) {
                log("entry== " + entryJson);
                return;
            }
            JSONObject jsonEntry = new JSONObject(entryJson);
            String type = jsonEntry.optString(ID_KEY);
            log("type=" + type);
            if (TextUtils.isEmpty(type) || !type.equals(MIC_MERCHANTS_ID)) {
                return;
            }
            String extra = jsonEntry.optString(EXTRA_KEY);
            if (TextUtils.isEmpty(extra) || !extra.startsWith("{")) {
                log("extra== " + extra);
                return;
            }
            JSONObject jsonExtra = new JSONObject(extra);
            String proType = jsonExtra.optString(PRO_TYPE_KEY);

            if (TextUtils.isEmpty(proType) || !proType.equals(TRANS_TYPE)) {
                log("speechVerify proType==" + proType);
                return;
            }
            // The switch is keyed by the entry id, which at this point is always MIC_MERCHANTS_ID.
            if (isStatusOpen(context, type)) {
                speakContent(content);
            }
        } catch (JSONException e) {
            log("speech exception== " + e.getMessage());
        }
    }

    /**
     * The cache changes at once, while apply writes the preference in the background.
     */
    public static void saveStatus(Context context, String key, String status) {
        statusCache.put(key, status);
        writeStatusPref(context, key, status);
    }

    private static String readStatusPref(Context context, String key) {
        SharedPreferences pref = context.getSharedPreferences(SPEECH_SWITCH_PREF, Context.MODE_PRIVATE);
        return pref.getString(key, "");
    }

    /**
     * Example: with no cached value and no stored preference, getStatus returns "", which is not
     * STATUS_CLOSED, so speech counts as on. getStatus caches only absent keys, so a cached empty
     * value is read again from preferences on every call.
     */
    private static boolean isStatusOpen(Context context, String key) {
        log("statusIsOpen called");
        String status = statusCache.get(key);
        if (TextUtils.isEmpty(status)) {
            status = getStatus(context, key);
        }
        boolean isOpen = !status.equals(STATUS_CLOSED);
        log("status==" + status + "--isOpen==" + isOpen);
        return isOpen;
    }

    /**
     * Clearing the cache makes the next check read preferences again before the engine is shut
     * down.
     */
    public void shutdown() {
        if (tts != null) {
            log("TTS Speech is shutdown!");
            statusCache.clear();
            tts.shutdown();
        }
    }

    /**
     * Always reads preferences; the result goes into the cache only when the key is absent, so an
     * existing cached value is kept.
     */
    public static String getStatus(Context context, String key) {
        String status = readStatusPref(context, key);
        if (!statusCache.containsKey(key)) {
            statusCache.put(key, status);
        }
        return status;
    }

    private static void writeStatusPref(Context context, String key, String status) {
        SharedPreferences preferences = context.getSharedPreferences(SPEECH_SWITCH_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, status);
        editor.apply();
    }

    private static void log(String info) {
        WalletLogger.debug(TAG, " " + info);
    }

}
