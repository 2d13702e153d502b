package com.xiaomi.jr.reminder;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;

import com.xiaomi.jr.common.utils.MifiLog;

import java.util.List;
import java.util.TimeZone;

/**
 * Keeps the app's reminders as events of the device calendar, each with an alert some minutes
 * before it. The events carry the organizer they were added for. Needs the calendar permissions.
 */
public class ReminderUtil {
    private static final String ACCOUNT_NAME = "MiFinance";
    private static final long EVENT_LENGTH_MS = 30 * 60 * 1000L;
    private static String sSavedOrganizer;

    private final Context context;
    private final ContentResolver resolver;

    public ReminderUtil(Context context) {
        this.context = context.getApplicationContext();
        this.resolver = context.getContentResolver();
    }

    public static String getSavedOrganizer() {
        return sSavedOrganizer;
    }

    /**
     * Forgets the organizer, so no refresh runs for it.
     */
    public static void cancelReminder(String organizer) {
        if (organizer != null && organizer.equals(sSavedOrganizer)) {
            sSavedOrganizer = null;
        }
    }

    public void addReminders(String organizer, List<ReminderInfo> reminders, long priorMinutes) {
        sSavedOrganizer = organizer;
        if (reminders == null) {
            return;
        }
        long calendarId = calendarId();
        if (calendarId < 0) {
            MifiLog.w("ReminderUtil", "no calendar for reminders");
            return;
        }
        for (ReminderInfo info : reminders) {
            ContentValues event = new ContentValues();
            event.put(CalendarContract.Events.CALENDAR_ID, calendarId);
            event.put(CalendarContract.Events.TITLE, info.getTitle());
            event.put(CalendarContract.Events.DESCRIPTION, info.getDescription());
            event.put(CalendarContract.Events.DTSTART, info.getStartTime());
            event.put(CalendarContract.Events.DTEND, info.getStartTime() + EVENT_LENGTH_MS);
            event.put(CalendarContract.Events.ORGANIZER, organizer);
            event.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
            event.put(CalendarContract.Events.HAS_ALARM, 1);
            Uri uri = resolver.insert(CalendarContract.Events.CONTENT_URI, event);
            if (uri == null) {
                continue;
            }
            ContentValues reminder = new ContentValues();
            reminder.put(CalendarContract.Reminders.EVENT_ID, ContentUris.parseId(uri));
            reminder.put(CalendarContract.Reminders.MINUTES, priorMinutes);
            reminder.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
            resolver.insert(CalendarContract.Reminders.CONTENT_URI, reminder);
        }
    }

    /**
     * Deletes the event with this id.
     */
    public void dismissReminder(String id) {
        try {
            resolver.delete(ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, Long.parseLong(id)), null, null);
        } catch (NumberFormatException e) {
            MifiLog.w("ReminderUtil", "bad reminder id " + id);
        }
    }

    /**
     * Moves the event with this id the given minutes later.
     */
    public void snoozeReminder(String id, long minutes) {
        try {
            Uri uri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, Long.parseLong(id));
            try (Cursor c = resolver.query(uri, new String[]{CalendarContract.Events.DTSTART}, null, null, null)) {
                if (c != null && c.moveToFirst()) {
                    long start = c.getLong(0) + minutes * 60 * 1000L;
                    ContentValues values = new ContentValues();
                    values.put(CalendarContract.Events.DTSTART, start);
                    values.put(CalendarContract.Events.DTEND, start + EVENT_LENGTH_MS);
                    resolver.update(uri, values, null, null);
                }
            }
        } catch (NumberFormatException e) {
            MifiLog.w("ReminderUtil", "bad reminder id " + id);
        }
    }

    /**
     * Drops the organizer's events that are already over.
     */
    public void refreshReminders() {
        String organizer = sSavedOrganizer;
        if (organizer == null) {
            return;
        }
        resolver.delete(CalendarContract.Events.CONTENT_URI,
                CalendarContract.Events.ORGANIZER + "=? AND " + CalendarContract.Events.DTEND + "<?",
                new String[]{organizer, String.valueOf(System.currentTimeMillis())});
    }

    /**
     * The app's own local calendar, made on first use; -1 when the calendar can't be used.
     */
    private long calendarId() {
        String selection = CalendarContract.Calendars.ACCOUNT_NAME + "=?";
        try (Cursor c = resolver.query(CalendarContract.Calendars.CONTENT_URI,
                new String[]{CalendarContract.Calendars._ID}, selection, new String[]{ACCOUNT_NAME}, null)) {
            if (c != null && c.moveToFirst()) {
                return c.getLong(0);
            }
        } catch (Exception e) {
            return -1;
        }
        ContentValues values = new ContentValues();
        values.put(CalendarContract.Calendars.ACCOUNT_NAME, ACCOUNT_NAME);
        values.put(CalendarContract.Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL);
        values.put(CalendarContract.Calendars.NAME, ACCOUNT_NAME);
        values.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, ACCOUNT_NAME);
        values.put(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL, CalendarContract.Calendars.CAL_ACCESS_OWNER);
        values.put(CalendarContract.Calendars.OWNER_ACCOUNT, ACCOUNT_NAME);
        values.put(CalendarContract.Calendars.VISIBLE, 1);
        Uri uri = CalendarContract.Calendars.CONTENT_URI.buildUpon()
                .appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, ACCOUNT_NAME)
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL)
                .build();
        try {
            Uri created = resolver.insert(uri, values);
            return created != null ? ContentUris.parseId(created) : -1;
        } catch (Exception e) {
            return -1;
        }
    }
}
