/*
 * Runs the Calendar helper against a fake calendar content provider registered under the
 * "com.android.calendar" authority. Inserted rows are kept by URI and every cursor is kept, so a
 * test can inspect both. The first test adds an event with a reminder and then deletes it, reading
 * the stored values. It also checks the messages returned for an unparsable time and for a missing
 * calendar. The second test checks the event's location and that every queried cursor ends closed.
 * A third test runs Helpers.getNextOccurrence in a locale whose week starts on Saturday.
 */
package velrolor.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.CalendarContract.Events;
import android.provider.CalendarContract.Reminders;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** An event added with its reminder and deleted again through the calendar provider; the next occurrence of a weekday. */
@RunWith(RobolectricTestRunner.class)
public class CalendarTest {

    /** The calendar provider: one calendar (id 3) while calendars is set, and the rows inserted, by their URI. */
    public static class Provider extends ContentProvider {
        /**
         * Key is the full row URI string, such as the events URI plus "/1", which is how the tests
         * look rows up.
         */
        final Map<String, ContentValues> rows = new HashMap<String, ContentValues>();
        /**
         * Every cursor handed out, so the tests can check later that each was closed.
         */
        final List<Cursor> cursors = new ArrayList<Cursor>();
        /**
         * When false, queries return no rows, as if no calendar existed.
         */
        boolean calendars = true;

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // MatrixCursor uses the caller's projection; addRow throws unless the row has exactly
            // as many values as it has columns, so the helper's query must ask for four.
            MatrixCursor cursor = new MatrixCursor(projection);
            if (calendars)
                cursor.addRow(new Object[] {3, "me", "Work", "me"});
            cursors.add(cursor);
            return cursor;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Ids are the current row count plus one: the event is inserted first as 1 and the
            // reminder second as 2.
            Uri row = ContentUris.withAppendedId(uri, rows.size() + 1);
            rows.put(row.toString(), values);
            return row;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // Returns the number of rows removed, 0 or 1, as delete's contract asks.
            return rows.remove(uri.toString()) == null ? 0 : 1;
        }
    }

    @Test
    public void eventIsAddedWithItsReminderAndDeleted() {
        Provider provider = Robolectric.setupContentProvider(Provider.class, "com.android.calendar");
        Calendar calendar = new Calendar(Robolectric.buildActivity(Activity.class).get());
        StringBuilder res = new StringBuilder();
        // On success res receives the new event's id, which the lookups below append to the events
        // URI.
        assertTrue(calendar.addEvent("Service", "Pole 7", "Lamp check", "24-12-2024 18:30", "24-12-2024 19:00", false, true, res));
        ContentValues event = provider.rows.get(Events.CONTENT_URI + "/" + res);
        // Month 11 is December in GregorianCalendar; both times are read in the default time zone.
        assertEquals(new GregorianCalendar(2024, 11, 24, 18, 30).getTimeInMillis(), (long) event.getAsLong(Events.DTSTART));
        assertEquals(new GregorianCalendar(2024, 11, 24, 19, 0).getTimeInMillis(), (long) event.getAsLong(Events.DTEND));
        assertEquals("Service", event.getAsString(Events.TITLE));
        assertEquals("Lamp check", event.getAsString(Events.DESCRIPTION));
        // The id 3 comes from the only calendar row the provider returns.
        assertEquals(3, (int) event.getAsInteger(Events.CALENDAR_ID));
        ContentValues reminder = provider.rows.get(Reminders.CONTENT_URI + "/2");
        assertEquals(res.toString(), reminder.getAsString(Reminders.EVENT_ID));
        // The reminder points back at the event's id and is set to 15 minutes.
        assertEquals(15, (int) reminder.getAsInteger(Reminders.MINUTES));

        assertEquals(1, calendar.delEntry(Integer.parseInt(res.toString())));
        assertFalse(provider.rows.containsKey(Events.CONTENT_URI + "/" + res));

        // a time that does not parse; no calendar
        res.setLength(0);
        // Slashes do not match the day-month-year form with dashes, so parsing fails and res gets
        // the message.
        assertFalse(calendar.addEvent("Service", "", "", "24/12/2024", "", false, false, res));
        assertEquals("Wrong start or end time in parameters", res.toString());
        provider.calendars = false;
        res.setLength(0);
        assertFalse(calendar.addEvent("Service", "", "", "24-12-2024 18:30", "", false, false, res));
        assertEquals("Could not get a handle to the calendar", res.toString());
        // Only the reminder is left, so neither failed call inserted anything.
        assertEquals(1, provider.rows.size());
    }

    @Test
    public void eventKeepsItsLocationAndTheCalendarQueriesAreClosed() {
        Provider provider = Robolectric.setupContentProvider(Provider.class, "com.android.calendar");
        Calendar calendar = new Calendar(Robolectric.buildActivity(Activity.class).get());
        StringBuilder res = new StringBuilder();
        assertTrue(calendar.addEvent("Service", "Pole 7", "Lamp check", "24-12-2024 18:30", "24-12-2024 19:00", false, false, res));
        assertEquals("Pole 7", provider.rows.get(Events.CONTENT_URI + "/" + res).getAsString(Events.EVENT_LOCATION));
        assertEquals(1, calendar.delEntry(Integer.parseInt(res.toString())));
        // This test made two calendar queries, and each cursor was closed after use.
        assertEquals(2, provider.cursors.size());
        for (Cursor cursor : provider.cursors)
            assertTrue(cursor.isClosed());
    }

    @Test
    public void nextSaturdayIsFoundWhereTheWeekStartsOnSaturday() throws Exception {
        Helpers.isSet(""); // its date formats are made in the usual locale
        Locale before = Locale.getDefault();
        // Egyptian Arabic has Saturday as its first day of week, checked on the next line before
        // the search runs.
        Locale.setDefault(new Locale("ar", "EG"));
        try {
            assertEquals(java.util.Calendar.SATURDAY, java.util.Calendar.getInstance().getFirstDayOfWeek());
            // Run on a daemon thread and read with a 10 s timeout, so a search that never reaches
            // the day fails the test instead of hanging it.
            FutureTask<java.util.Calendar> search = new FutureTask<java.util.Calendar>(() -> Helpers.getNextOccurrence(6, 12, 0));
            Thread thread = new Thread(search);
            thread.setDaemon(true);
            thread.start();
            java.util.Calendar next = search.get(10, TimeUnit.SECONDS);
            assertEquals(java.util.Calendar.SATURDAY, next.get(java.util.Calendar.DAY_OF_WEEK));
            assertEquals(12, next.get(java.util.Calendar.HOUR_OF_DAY));
            // The found moment is not in the past.
            assertTrue(next.getTimeInMillis() >= System.currentTimeMillis());
        } finally {
            Locale.setDefault(before);
        }
    }
}
