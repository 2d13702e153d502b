/*
 * Turns common UI and entry interactions into EventBuilder events and sends each through track,
 * which reports the same name and parameters to two sinks: TrackingUtils.recordCountEvent and
 * SensorsTracker. Because EventBuilder.put drops null or empty strings, any missing argument
 * simply leaves its key out of the event.
 */
package com.norlatix.common.data.track;

import com.norlatix.common.entry.Entry;
import com.xiaomi.jr.sensorsdata.SensorsTracker;

/**
 * A util class to track events.
 */
public class EventTracker {
    private EventTracker() {
    }

    public static void trackEntryPageEnter(String pageName, String entryId, String from, boolean entryResult) {

        track(EventBuilder.create()
                .name("entry")
                .put("page_enter", pageName)
                .put("entryId", entryId)
                .put("from", from)
                .put("entryResult", entryResult));
    }

    public static void trackClick(String pageName, String itemName) {
        track(EventBuilder.create()
                .name("click")
                .put("pageName", pageName)
                .put("itemName", itemName));
    }

    public static void trackViewEvent(String eventName, String itemName) {
        track(EventBuilder.create()
                .name(eventName)
                .put("pageName", itemName));
    }

    /**
     * Both calls write screen_area: a non-empty screenArea replaces screenName, while an empty
     * screenArea is skipped and screenName stays under that key.
     */
    public static void trackAppExpose(String screenTitle, String screenName, String screenArea, String pageName) {
        track(EventBuilder.create()
                .name("AppExpose")
                .put("screen_title", screenTitle)
                .put("screen_area", screenName)
                .put("screen_area", screenArea)
                .put("pageName", pageName));


    }

    public static void trackAppClick(String screenTitle, String screenName, String screenArea, String pageName) {
        track(EventBuilder.create()
                .name("$AppClick")
                .put("screen_title", screenTitle)
                .put("screen_area", screenName)
                .put("screen_area", screenArea)
                .put("pageName", pageName));
    }

    /**
     * entry 点击事件
     *
     * @param screenName 点击前的页面名称
     */
    public static void trackEntryClick(String screenName, Entry entry) {
        // entry and entry.mType are dereferenced, so both must be non-null; the id goes under
        // entry_id, unlike the entryId key of trackEntryPageEnter.
        track(EventBuilder.create()
                .name(EventConstants.ENTRY_CLICK)
                .put(EventConstants.ENTRY_ID_KEY, entry.mId)
                .put(EventConstants.ENTRY_TYPE, entry.mType.toString())
                .put(EventConstants.ENTRY_NEED_LOGIN, entry.mNeedLogin)
                .put(EventConstants.SCREEN_NAME, screenName));
    }

    /**
     * entry 曝光事件
     *
     * @param eventName 曝光事件名
     */
    public static void trackEntryExpose(String eventName, int exposeCount, Entry entry) {
        track(EventBuilder.create()
                .name(eventName)
                .put(EventConstants.ENTRY_ID_KEY, entry.mId)
                .put(EventConstants.ENTRY_TYPE, entry.mType.toString())
                .put(EventConstants.EXPOSE_COUNT, exposeCount));
    }

    public static void trackViewClick(String itemId, String itemName) {
        track(EventBuilder.create()
                .name("click")
                .put("viewName", itemId)
                .put("pageName", itemName));
    }

    public static void trackEvent(EventBuilder eventBuilder) {
        track(eventBuilder);
    }

    /**
     * Only eventName and params are read; the builder's group and json are ignored here, and the
     * count path adds device fields to its own copy of params.
     */
    public static void track(EventBuilder eventBuilder) {
        TrackingUtils.recordCountEvent(eventBuilder.eventName, eventBuilder.params);
        SensorsTracker.getInstance().track(eventBuilder.eventName, eventBuilder.params);
    }

    @Deprecated
    public static void trackDeprecated(EventBuilder eventBuilder) {
        // Sends to SensorsTracker first, then to recordEvent, which tags the event with eventGroup
        // even when the builder's group is null.
        SensorsTracker.getInstance().track(eventBuilder.eventName, eventBuilder.params);

        TrackingUtils.recordEvent(eventBuilder.eventGroup, eventBuilder.eventName,
                eventBuilder.params);
    }
}
