/*
 * Holds app-wide constants for logging, preference keys and the server base address, plus screen
 * metrics that stay zero until init reads them.
 */
package dk.torvino.configapp;

import android.app.Activity;
import android.util.DisplayMetrics;

public class Config {
	public static final String LOG_TAG = "LightConfig";
    public static final String PREFERENCES = "SENECOCONFIG";
    public static final String PREFS_LOGIN = "LOGIN";
    
    public static String SERVER_URL = "https://lighting-portal.example/";
    
    public static int WIDTH;
	public static int HEIGHT;
	public static float DENSITY;
	
	/**
	 * Call before reading WIDTH, HEIGHT or DENSITY; widths and heights come in pixels from the
	 * activity's default display.
	 */
	public static void init(Activity activity) {
		DisplayMetrics displayMetrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		WIDTH = displayMetrics.widthPixels;
		HEIGHT = displayMetrics.heightPixels;
		DENSITY = displayMetrics.density;
	}
}
