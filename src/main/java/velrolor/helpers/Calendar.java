package velrolor.helpers;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Events;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Calendar
{
	private static final String	DEBUG_TAG			= "CalendarActivity";
	/**
	 * Column order matters: getCalendarIcsAndBeyond reads index 0 as the calendar id.
	 */
	public static final String[] EVENT_PROJECTION	= new String[] { "_id", // 0
	"account_name", // 1 
	"calendar_displayName", // 2
	"ownerAccount", // 3
	};
	static Boolean _connected = false;
	/**
	 * -1 means no calendar has been resolved; GetCalenders sets this value and both insert paths
	 * write it into the new event.
	 */
	int _calId = -1;
	
	Activity _activity;
	
	public Calendar(Activity activity)
	{
		_activity = activity;
	}

  /**
   * Day-month-year with a 24-hour clock, parsed in the JVM default time zone.
   */
  SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy HH:mm");
  /**
   * Returns epoch milliseconds, or -1 when the text does not match the pattern; the long addEvent
   * overload treats -1 as invalid.
   */
  private long getDateAsLongFromString(String date_string)
  {
    long l = -1;
    try
    {
      Date date = df.parse(date_string);
      l = date.getTime();
    }
    catch (ParseException e)
    {
      ;
    }
    return l;
  }

	/**
	 * Inserts the event with a fixed event time zone. The provider returns a URI whose last path
	 * segment is the new row id; that id is appended to res and linked to the optional reminder
	 * row.
	 */
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	private boolean addEventIcsAndBeyond(long begin, long end,
			String title, String location, String description,
			boolean allDayEvent, boolean reminder, StringBuilder res)
	{
		ContentResolver cr = _activity.getContentResolver();
	
		// event
		ContentValues values = new ContentValues();
		values.put(CalendarContract.Events.DTSTART, begin);
		values.put(CalendarContract.Events.DTEND, end);
		values.put(CalendarContract.Events.TITLE, title);
		values.put(CalendarContract.Events.DESCRIPTION, description);
		values.put(CalendarContract.Events.EVENT_LOCATION, location);
		values.put(CalendarContract.Events.CALENDAR_ID, _calId);
		values.put(CalendarContract.Events.ALL_DAY, allDayEvent);
		values.put(CalendarContract.Events.EVENT_TIMEZONE, "Europe/Copenhagen");
		Uri uri = cr.insert(CalendarContract.Events.CONTENT_URI, values);
    long eventID = Long.parseLong(uri.getLastPathSegment());
    res.append(eventID);
		
		// reminder
		if (reminder)
		{
		    ContentValues valuesReminder = new ContentValues();
		    // The reminder fires 15 minutes before DTSTART as an alert.
		    valuesReminder.put(CalendarContract.Reminders.MINUTES, 15);
		    valuesReminder.put(CalendarContract.Reminders.EVENT_ID, eventID);
		    valuesReminder.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
		    cr.insert(CalendarContract.Reminders.CONTENT_URI, valuesReminder);
		}
	
		return true;
	}

	/**
	 * Sets a fixed title on the event with this id; returns true only when exactly one row
	 * changed.
	 */
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	private boolean editEventIcsAndBeyond(long eventID, StringBuilder res)
	{
		ContentValues values = new ContentValues();
		values.put(CalendarContract.Events.TITLE, "New event title");
		Uri updateUri = null;
		updateUri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, eventID);
		int rows = _activity.getContentResolver().update(updateUri, values, null, null);
		return rows == 1;
	}

	/**
	 * Returns the number of rows deleted, which is 0 when no event has this id.
	 */
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	private int deleteEventIcsAndBeyond(long eventID, StringBuilder res)
	{
		Uri deleteUri = null;
		deleteUri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, eventID);
		int rows = _activity.getContentResolver().delete(deleteUri, null, null);
		return rows;
	}

	/**
	 * Queries every calendar with no filter or sort and takes the first row's _id, narrowed to
	 * int; returns -1 when the cursor has no rows.
	 */
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	private int getCalendarIcsAndBeyond()
	{
		int res = -1;
		ContentResolver cr = _activity.getContentResolver();
		Uri uri = CalendarContract.Calendars.CONTENT_URI;
		Cursor cur = cr.query(uri, EVENT_PROJECTION, null, null, null);
		// Use the first calendar found
		if (cur.moveToNext())
		{
			long calID = cur.getLong(0);
			res = (int)calID;
		}
		cur.close();
		return res;
	}

	/**
	 * A time string that fails to parse becomes -1 and is rejected by the overload below with a
	 * message in res.
	 */
	public boolean addEvent(String text, String location, String description, String begin, String end, Boolean allDayEvent, Boolean reminder,StringBuilder res)
	{
	   long beginTime = getDateAsLongFromString(begin);
     long endTime = getDateAsLongFromString(end);
     return addEvent(text, location, description, beginTime, endTime, allDayEvent, reminder, res);
	}
	public boolean addEvent(String text, String location, String description, long beginTime, long endTime, Boolean allDayEvent, Boolean reminder,StringBuilder res)
	{
		// Calendar lookup runs first because both insert paths write _calId into the event.
		if (!GetCalenders())
		{
			res.append("Could not get a handle to the calendar");
			return false;
		}
		int allDayInt;
		// An all-day event copies the start time into the end, so a bad end string does not
		// matter: begin parses and end gives -1, endTime becomes beginTime, and the check below
		// passes.
		if (allDayEvent)
		{
			// all-day events ignore the end time
			allDayInt = 1;
			endTime = beginTime;
		}
		else
		{
			allDayInt = 0;
		}
    if (beginTime == -1 || endTime == -1)
    {
      res.append("Wrong start or end time in parameters");
      return false;
    }

		// SDK_INT above HONEYCOMB_MR2 (API 13) means API 14 or later.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2)
			return addEventIcsAndBeyond(beginTime, endTime, text, location, description,allDayEvent,reminder, res);
		
		ContentValues event = new ContentValues();
		event.put("calendar_id", _calId);
		event.put(Events.TITLE, text);
		// Description is stored only when Helpers.isSet accepts it; location is stored as given.
		if (Helpers.isSet(description))
		  event.put(Events.DESCRIPTION, description);
		event.put(Events.EVENT_LOCATION, location);
		
		if (allDayEvent)
		{
			if (beginTime == -1)
			{
				res.append("Ugyldigt start tidspunkt - kunne ikke tilføjes til kalenderen");
				return false;
			}
			event.put(Events.DTSTART, beginTime);
			event.put(Events.DTEND, beginTime);
		}
		else
		{
			if (beginTime == -1 || endTime == -1)
			{
				res.append("Ugyldigt start eller slut tidspunkt - kunne ikke tilføjes til kalenderen");
				return false;
			}
			event.put(Events.DTSTART, beginTime);
			event.put(Events.DTEND, endTime);
		}	
		
		event.put(Events.ALL_DAY, allDayInt);
    event.put(Events.STATUS, Events.STATUS_CONFIRMED);
    event.put("visibility", 0);
    event.put("transparency", 0); // busy
		
	// The legacy path only sets HAS_ALARM and inserts no reminder row, unlike the API 14 path.
	if (reminder)
		event.put(Events.HAS_ALARM, 1); // 0 for false, 1 for true
	else
		event.put(Events.HAS_ALARM, 0); // 0 for false, 1 for true
	
		// Uses whichever base authority answered the calendars probe.
		Uri eventsUri = Uri.parse(getCalendarUriBase() + "events");
		Uri uri = _activity.getContentResolver().insert(eventsUri, event);
		// The text after the last slash is the new event's id, and it is appended to res.
		res.append(uri.getPath().substring(uri.getPath().lastIndexOf('/') + 1));
		return true;
	}
	/**
	 * Returns the number of rows deleted. The result of GetCalenders is ignored because deletion
	 * uses only the event id.
	 */
	public int delEntry(int oldEventId)
	{
		int eventsDeleted;
		GetCalenders();
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2)
			return deleteEventIcsAndBeyond(oldEventId, new StringBuilder());

		Uri eventsUri = Uri.parse(getCalendarUriBase() + "events");
		Uri eventUri = ContentUris.withAppendedId(eventsUri, oldEventId);
		eventsDeleted = _activity.getContentResolver().delete(eventUri, null, null);
		Log.i(DEBUG_TAG, "Deleted " + eventsDeleted + " calendar entry.");
		return eventsDeleted;
	}
	
	/**
	 * Returns true and sets _calId once a calendar is found. On older releases only selected
	 * calendars (selected=1) count, and the first row with a non-null name wins, with its id
	 * parsed from text.
	 */
	private boolean GetCalenders()
	{
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2)
		{
			_calId = getCalendarIcsAndBeyond();
			if (_calId != -1)
				return true;
			else
				return false;
		}
		Cursor calendars = getCalendarManagedCursor(new String[] { "_id", "name" }, "selected=1", "calendars");
		if (calendars == null || !calendars.moveToFirst()) {
			Log.i(DEBUG_TAG, "No Calendars");
			return false;
		}		
		Log.i(DEBUG_TAG, "Listing Selected Calendars Only");
		
        int nameColumn = calendars.getColumnIndex("name");
        int idColumn = calendars.getColumnIndex("_id");

        do {
                String displayName = calendars.getString(nameColumn);
                String id = calendars.getString(idColumn);
                Log.i(DEBUG_TAG, "Found Calendar '" + displayName + "' (ID=" + id + ")");
                
                if (displayName != null) {
                	_calId = Integer.parseInt(id);
                    return true;
                }
        } while (calendars.moveToNext());

        return false;
	}

	private Cursor getCalendarManagedCursor(String[] projection, String where, String calendarURI) {
		Uri calendars = Uri.parse("content://calendar/" + calendarURI);
		Cursor managedCursor = null;

		try {
			managedCursor = _activity.managedQuery(calendars, projection, where, null, null);
		} catch (IllegalArgumentException e) {
			Log.w(DEBUG_TAG, "Failed to get provider at ["
					+ calendars.toString() + "]");
		}

			// try again
			if (managedCursor == null) {
				calendars = Uri.parse("content://com.android.calendar/" + calendarURI);

				try {
					managedCursor = _activity.managedQuery(calendars, projection, where, null, null);
				} catch (IllegalArgumentException e) {
					Log.w(DEBUG_TAG, "Failed to get provider at ["
							+ calendars.toString() + "]");
				}
			}

		return managedCursor;
	}
	
		/**
		 * Runs an unfiltered calendars query on the same two authorities, ignoring any exception,
		 * and returns the first base that gives a cursor, ending in "/", or null.
		 */
		private String getCalendarUriBase() {

		String calendarUriBase = null;
		Uri calendars = Uri.parse("content://calendar/calendars");
		Cursor managedCursor = null;
		try {
			managedCursor = _activity.managedQuery(calendars, null, null, null, null);
		} catch (Exception e) {
		}
		if (managedCursor != null) {
			calendarUriBase = "content://calendar/";
		} else {
			calendars = Uri.parse("content://com.android.calendar/calendars");
			try {
				managedCursor = _activity.managedQuery(calendars, null, null,
						null, null);
			} catch (Exception e) {
			}
			if (managedCursor != null) {
				calendarUriBase = "content://com.android.calendar/";
			}
		}
		return calendarUriBase;
	}
}
