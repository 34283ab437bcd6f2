/*
 * Static utilities for an Android app: number and text formatting, date parsing and display, unit
 * conversion, distance, toasts and dialogs, view text access, hashing, and stream and file
 * reading. The date helpers share one set of static SimpleDateFormat instances built with the
 * default locale. The "dd-MM-yyyy HH:mm" layout is both what getDate reads by character position
 * and what getCalendarAsString writes. Toasts and dialogs are posted to the activity's UI thread,
 * so callers may be on any thread. GetJsonAsStringFromUrl and readBytesFromFile print exceptions
 * and return "" or null, while inputStreamAsString lets IOException through.
 */
package velrolor.helpers;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressLint("DefaultLocale") public class Helpers {
	/**
	 * German grouping uses '.' as the thousands separator, so 1234567 becomes "1.234.567".
	 */
	static NumberFormat formatter = NumberFormat.getInstance(Locale.GERMANY);
	static String _dateFormat = "dd-MM-yyyy HH:mm";
	/**
	 * Same field layout that getDate reads by position, so a string from getCalendarAsString
	 * parses back with getDate.
	 */
	static SimpleDateFormat _sdf = new SimpleDateFormat(_dateFormat);
	
	static String _dateFormatWeekday = "EEEE";
	/**
	 * These formatters take no Locale, so weekday and month names follow the device's default
	 * language.
	 */
	static SimpleDateFormat _sdfDay = new SimpleDateFormat(_dateFormatWeekday);
	
	static String _dateFormatDayAndMonth = "dd. MMMM";
	static SimpleDateFormat _sdfDayAndMonth = new SimpleDateFormat(_dateFormatDayAndMonth);
	
	static String _dateFormatWeekdayDayAndMonth = "EEEE d. MMMM";
	static SimpleDateFormat _sdfWeekdayDayAndMonth = new SimpleDateFormat(_dateFormatWeekdayDayAndMonth);

	static String _dateFormatMonth = "MMMM";
	static SimpleDateFormat _sdfMonth = new SimpleDateFormat(_dateFormatMonth);
	
	static String _dateFormatDayMonthYear = "d. MMMM yyyy";
	static SimpleDateFormat _sdfDayMonthYear = new SimpleDateFormat(_dateFormatDayMonthYear);

	static String _dateFormatWeekdayDayMonthYear = "EEEE, d. MMMM yyyy";
	static SimpleDateFormat _sdfWeekdayDayMonthYear = new SimpleDateFormat(_dateFormatWeekdayDayMonthYear);
	
	static String _dateFormatTime = "HH:mm";
	static SimpleDateFormat _sdfTime = new SimpleDateFormat(_dateFormatTime);
	
	public static String numberFormat(int number)
	{
		return formatter.format(number);
	}
	
	/**
	 * A malformed URL or read failure is printed and turned into "", so callers can't tell an
	 * error from an empty body; inputStreamAsString closes the opened stream.
	 */
	public static String GetJsonAsStringFromUrl(String url) {
		try {
			URL theUrl;
			theUrl = new URL(url);
			InputStream is = theUrl.openStream();
			
			return inputStreamAsString(is);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return "";
	}
		
	public static String cutOffString(String string, int cutoff) {
		// Finds the last space at or before cutoff so words aren't split: "hello world foo" with
		// cutoff 8 finds the space at 5 and returns "hello...". With no such space it cuts exactly
		// at cutoff, and strings no longer than cutoff come back unchanged without "...".
		int end = string.lastIndexOf(' ', cutoff);
		return string.length() > cutoff ? string.substring(0, end >= 0 ? end : cutoff) + "..." : string;
	}
	
	public static boolean isSet(String param)
	{		
		return param != null && param.length() != 0;
	}
	
	public static String inputStreamAsString(InputStream stream) throws IOException {
	    // Uses the platform default charset; readLine strips line terminators and each line gets
	    // "\n" back, so non-empty results always end with a newline and CRLF input becomes LF.
	    BufferedReader br = new BufferedReader(new InputStreamReader(stream));
	    StringBuilder sb = new StringBuilder();
	    String line;
	    try {
	        while ((line = br.readLine()) != null) {
	            sb.append(line+"\n");
	        }
	    } finally {
	        // The finally block closes the reader, and with it the caller's stream, even when
	        // reading fails.
	        br.close();
	    }
	    return sb.toString();
	}

	public static boolean isEmailValid(String email) {
		boolean isValid = false;

		String expression = "^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,4}$";
		Pattern pattern = Pattern.compile(expression, Pattern.CASE_INSENSITIVE);
		Matcher matcher = pattern.matcher(email);
		if (matcher.matches()) {
			isValid = true;
		}
		return isValid;
	}

	public static void showMessage(final String whatToShow, final Activity act) {
		//Runs on the UI thread so it can be called from any thread
		act.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(act.getApplicationContext(), whatToShow, Toast.LENGTH_LONG).show();
			}
		});		
	}

	public static void showShortMessage(final String whatToShow, final Activity act) {
		//Runs on the UI thread so it can be called from any thread
		act.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(act.getApplicationContext(), whatToShow, Toast.LENGTH_SHORT).show();
			}
		});		
	}

	public static Calendar getDate(String date) {
		
		//Format : dd-MM-yyyy HH:mm
		Calendar calendar = Calendar.getInstance();
		// All five fields are parsed before calendar.set, so short, null or non-numeric input
		// leaves the calendar at the current time, seconds and milliseconds included, rather than
		// half set.
		try
		{
			// Fixed positions: day 0-1, month 3-4, year 6-9, hour 11-12, minute 14-15; the
			// separator characters are never checked.
			int year = Integer.parseInt(date.substring(6, 10));
			int month = Integer.parseInt(date.substring(3, 5));
			int day = Integer.parseInt(date.substring(0,2));
			int hour = Integer.parseInt(date.substring(11, 13));
			int min = Integer.parseInt(date.substring(14, 16));
					
			calendar.set(year, month - 1, day, hour, min, 0); //months are zero-based
			calendar.set(Calendar.MILLISECOND, 0);
		}
		catch (Exception ex)
		{
		}
		
		return calendar;
	}

	public static String getCalendarAsString(Calendar calendar, boolean toUpper) {
		Date date = calendar.getTime();
		// toUpperCase uses the default locale.
		return toUpper ? _sdf.format(date).toUpperCase() : _sdf.format(date);
	}

	public static String getWeekday(Calendar calendar, boolean toUpper) {
		Date date = calendar.getTime();
		return toUpper ? _sdfDay.format(date).toUpperCase() : _sdfDay.format(date);
	}
	
	public static String getDayAndMonth(Calendar calendar, boolean toUpper) {
		Date date = calendar.getTime();
		return toUpper ? _sdfDayAndMonth.format(date).toUpperCase() : _sdfDayAndMonth.format(date);
	}
	
	public static String getWeekdayDayAndMonth(Calendar calendar, boolean toUpper) {
		Date date = calendar.getTime();
		return toUpper ? _sdfWeekdayDayAndMonth.format(date).toUpperCase() : _sdfWeekdayDayAndMonth.format(date);
	}
	
	public static int convertDipToPixels(Context context, float dip)
	{
	  final float scale = context.getResources().getDisplayMetrics().density;
	  // Adding 0.5 rounds to nearest before the int cast truncates: 3dp at density 1.5 gives 4.5 +
	  // 0.5 = 5.
	  return (int) (dip * scale + 0.5f);
	}

	public static int convertSpToPixels(Context context, float sp) {
	    final float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
	    // Unlike convertDipToPixels this truncates, so 3sp at scaledDensity 1.5 gives 4.
	    return (int) (sp * scaledDensity);
	}
	
	public static String getMonthAsString(Calendar calendar) {
		Date date = calendar.getTime();
		return _sdfMonth.format(date).toLowerCase();
	}
	
	public static String getDayMonthYearAsFormattedString(Calendar calendar)
	{
		Date date = calendar.getTime();
		return _sdfDayMonthYear.format(date);
	}
	
	public static String getWeekdayDayMonthYearFormattedString(Calendar calendar)
	{
		Date date = calendar.getTime();
		return _sdfWeekdayDayMonthYear.format(date);
	}
	
	public static double distFrom(double lat1, double lng1, double lat2, double lng2) {
	    // Haversine formula on a sphere of radius 6371000 m, so the result is in meters.
	    double earthRadius = 6371000; //meters
	    double dLat = Math.toRadians(lat2-lat1);
	    double dLng = Math.toRadians(lng2-lng1);
	    double a = Math.sin(dLat/2) * Math.sin(dLat/2) +
	               Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) *
	               Math.sin(dLng/2) * Math.sin(dLng/2);
	    double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1-a));
	    // The distance passes through float before widening back to double, so it keeps only float
	    // precision.
	    return (float) (earthRadius * c);
	}	
	
	public static String getTimeAsFormattedString(Calendar calendar) {
		Date date = calendar.getTime();
		return _sdfTime.format(date);		
	}
	
	public static String getTimeAsFormattedString(Date date) {
		return _sdfTime.format(date);
	}
	
	public static void showAlertDialog(int title, int msg, int btnCaption, Activity act) {
		// The int arguments are string resource ids resolved through the activity.
		showAlertDialog(act.getString(title), act.getString(msg), act.getString(btnCaption), act);
	}
	
	public static void showAlertDialog(String title, String msg, String btnCaption, Activity act) {
		// A no-op listener is passed; the neutral button still closes the dialog because
		// AlertDialog dismisses itself on button clicks.
		showAlertDialog(title, msg, btnCaption, act, new OnClickListener() { @Override public void onClick(DialogInterface dialog, int which) { } });
	}
	
	public static void showAlertDialog(int title, int msg, int btnCaption, Activity act, OnClickListener clickListener) {
		showAlertDialog(act.getString(title), act.getString(msg), act.getString(btnCaption), act, clickListener);
	}
	
	public static void showAlertDialog(final String title, final String msg, final String btnCaption, final Activity act, final OnClickListener clickListener) {
		act.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				AlertDialog pushAlert = new AlertDialog.Builder(act).create();
				pushAlert.setTitle(title);
				pushAlert.setMessage(msg);
				pushAlert.setButton(DialogInterface.BUTTON_NEUTRAL, btnCaption, clickListener);
				
				try
				{
					pushAlert.show();
				}
				catch (Exception ex)
				{
					// If show throws, only the message is shown as a long toast; title and button
					// caption are dropped.
					showMessage(msg, act);
				}					
			}
		});
	}
	
	public static String getAppInfo(Context context) {
		PackageManager manager = context.getPackageManager();
		String appInfo = "(no info)";
		try {
			PackageInfo info = manager.getPackageInfo(
				context.getPackageName(), 0);
			// Result reads "(package, versionCode, versionName)"; on NameNotFoundException it
			// stays "(no info)".
			appInfo = "(" + info.packageName + ", " + info.versionCode + ", " + info.versionName + ")"; 
		} catch (NameNotFoundException e) {
		}
		return appInfo;
	}
	
	/**
	 * The day argument is incremented before comparing with Calendar.DAY_OF_WEEK, so 0 means
	 * SUNDAY and 6 means SATURDAY. Days are compared modulo 7, so SATURDAY as 0 matches too.
	 */
	public static Calendar getNextOccurrence(int day, int hours, int minutes) {
		Calendar cal = Calendar.getInstance();
		int firstDayOfWeek = cal.getFirstDayOfWeek();

		// Callers pass 0 to 6; incrementing maps them onto Calendar.SUNDAY (1) through
		// Calendar.SATURDAY (7).
		day++;
		
		// Since 0 and 7 are equal modulo 7, this reassignment does not change which day the loop
		// below matches.
		if (day == Calendar.SATURDAY && firstDayOfWeek == Calendar.SATURDAY)
		{
			day = 0;
		}
		
		// Steps forward a day at a time, at most six steps, until the weekday matches; today
		// itself counts as a match.
		while (cal.get(Calendar.DAY_OF_WEEK) % 7 != day % 7)
		{
			cal.add(Calendar.DAY_OF_YEAR, 1);
		}
		
		cal.set(Calendar.HOUR_OF_DAY, hours);
		cal.set(Calendar.MINUTE, minutes);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
	
		// Only happens when the match is today and the time has passed: on a Monday at 10:00,
		// asking for Monday 09:00 yields next Monday at 09:00.
		if (cal.getTimeInMillis() < System.currentTimeMillis())
		{
			cal.add(Calendar.DAY_OF_YEAR, 7);	
		} 
		
		return cal;
	}
	
    public static void SetTextWithFade(final TextView view, final String text, final int duration)
    {
        // Fades out over half the duration, swaps the text when that ends, then fades in over the
        // other half; duration 400 gives 200 ms each way.
        AlphaAnimation fadeOut = new AlphaAnimation(1, 0);
        fadeOut.setDuration(duration / 2);
        // Fill-after keeps the view invisible between the two animations, so the old text doesn't
        // reappear before the new one fades in.
        fadeOut.setFillAfter(true);
        fadeOut.setAnimationListener(new AnimationListener() {
            public void onAnimationStart(Animation animation) {
            }
            public void onAnimationRepeat(Animation animation) {
            }
            public void onAnimationEnd(Animation animation) {
                AlphaAnimation fadeIn = new AlphaAnimation(0, 1);
                fadeIn.setDuration(duration / 2);
                fadeIn.setFillAfter(true);
                view.setText(text == null ? " " : text);
                view.startAnimation(fadeIn);
            }
        });
        view.startAnimation(fadeOut);
    }	
	
	public static boolean isNetworkAvailable(Activity act) {
	    ConnectivityManager connectivityManager 
	          = (ConnectivityManager) act.getSystemService(Context.CONNECTIVITY_SERVICE);
	    // getActiveNetworkInfo returns null when no network is active, which counts as
	    // unavailable.
	    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
	    return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}
	
	@Deprecated
	public static void setTextViewText(View view, String text, Object... p)
	{
		Helpers.setTextOnView(view, text, p);
	}

	@Deprecated
	public static void setTextViewText(View view, int id, String text, Object... p)
	{
		Helpers.setTextOnView(view.findViewById(id), text, p);
	}

	public static void setTextOnView(View view, String text, Object... p)
	{
		// Null views and views that are not TextView are ignored.
		if (view != null)
		{
			if(text == null)
            {
                text = "";
            }

			if (view instanceof TextView)
			{
				// String.format runs only when arguments are given, so a text containing '%' is
				// shown as-is with no arguments.
				if(p.length == 0)
				{
					((TextView) view).setText(text);
				}
				else
				{
					((TextView) view).setText(String.format(text, p));
				}
			}
		}
	}

	public static void setTextOnView(View view, int stringRes, Object... p)
	{
        // The view must be non-null here, since getContext is called before the null check in
        // setTextOnView.
        Helpers.setTextOnView(view, view.getContext().getString(stringRes), p);
	}

	public static void setText(View view, int id, String text, Object... p)
	{
		Helpers.setTextOnView(view.findViewById(id), text, p);
	}

	public static void setText(View view, int id, int stringRes, Object... p)
	{
		Helpers.setTextOnView(view.findViewById(id), view.getContext().getString(stringRes), p);
	}

	public static String getText(View view)
	{
		// Returns null both for a null view and for a view that is not a TextView.
		if (view != null && view instanceof TextView)
		{
			return ((TextView)view).getText().toString();
		}

		return null;
	}

	public static String getText(View view, int id)
	{
		return Helpers.getText(view.findViewById(id));
	}

	public static String md5(String s) {
        String hashtext;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, so non-ASCII input can hash differently
            // on devices with other defaults.
            byte[] bytes = s.getBytes();
            digest.update(bytes, 0, bytes.length);
            // Signum 1 keeps the digest positive, and toString(16) writes it as lowercase hex.
            hashtext = new BigInteger(1, digest.digest()).toString(16);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            hashtext = "";
        }
	    return hashtext;
    }

	public static boolean isImageReady(String fileLocation) {
		boolean result = false;

		if (new File(fileLocation).exists()) {
		    BitmapFactory.Options options = new BitmapFactory.Options();
		    // inJustDecodeBounds reads only the image header and returns no bitmap; outWidth or
		    // outHeight stay -1 when the file can't be decoded, which marks it not ready.
		    options.inJustDecodeBounds = true;
		    BitmapFactory.decodeFile(fileLocation, options);

		    result = options.outWidth == -1 || options.outHeight == -1 ? false : true;
		}

		return result;
	}
	
	public static void hideKeyboard(Activity activity) {
		//The focused view holds the active keyboard that needs to be hidden
	    View view = activity.getCurrentFocus();
	    // Nothing is hidden when no view has focus.
	    if (view != null)
	    {
		    InputMethodManager manager = (InputMethodManager)activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
		    manager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	    }
	}

	public static byte[] readBytesFromFile(File file) {
		// The array is sized from file.length() cast to int; any failure to open or read makes the
		// method return null.
		byte[] bytes = new byte[(int)file.length()];
		try
		{
			BufferedInputStream buf = new BufferedInputStream(new FileInputStream(file));
			buf.read(bytes, 0, bytes.length);
			buf.close();
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
			bytes = null;
		}
		catch (IOException e)
		{
			e.printStackTrace();
			bytes = null;
		}
		return bytes;
	}
}
