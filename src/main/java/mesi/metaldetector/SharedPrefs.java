package mesi.metaldetector;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Static helpers over one private preferences file shared by all keys. Each call opens the file
 * through the given context.
 */
public class SharedPrefs {	
	private static final String FILE_NAME = "MetalDetector";
	
	/** Saves a boolean value to shared preferences */
	public static void saveBoolean(Context context, String key, boolean value) {
		SharedPreferences prefs = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putBoolean(key, value);
		// commit writes synchronously on the calling thread and returns whether it succeeded. Here
		// that result is ignored.
		edit.commit();
	}
	
	/** 
	 * Returns a boolean value from shared preferences.
	 * Defaults to false if no value has been set
	 */
	public static boolean getBoolean(Context context, String key) {
		SharedPreferences prefs = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		return prefs.getBoolean(key, false);
	}
	
	/** Saves an int value to shared preferences */
	public static void saveInt(Context context, String key, int value) {
		SharedPreferences prefs = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putInt(key, value);
		edit.commit();
	}
	
	/** 
	 * Returns an int value from shared preferences.
	 * Defaults to 0 if no value has been set
	 */
	public static int getInt(Context context, String key) {
		SharedPreferences prefs = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		// Returns 0 for a missing key. If the key holds a non-int value, SharedPreferences throws
		// ClassCastException.
		return prefs.getInt(key, 0);
	}

}
