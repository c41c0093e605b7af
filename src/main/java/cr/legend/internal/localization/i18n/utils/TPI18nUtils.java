/*
 * Persists a translation dictionary as JSON in the app's default SharedPreferences under a single
 * key, and reports device name and API level as strings. loadDictionary and saveDictionary share
 * that key, so a dictionary saved by one is read back by the other. Saving a null or empty
 * dictionary deletes the entry, after which loading returns null.
 */
package cr.legend.internal.localization.i18n.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.google.gson.Gson;

import cr.legend.internal.localization.i18n.models.TPI18nDictionary;

public class TPI18nUtils {
	/**
	 * Throws IllegalStateException whose message is String.valueOf(message), so a null message
	 * gives the text "null".
	 */
	public static void assertTrue(boolean condition, Object message){
		if(!condition)
			throw new IllegalStateException(String.valueOf(message));
	}
	
	public static TPI18nDictionary loadDictionary(Context context){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		Gson gson = new Gson();
		String json = prefs.getString("tpi18n_preference_disctionary_key", "");
		if(TextUtils.isEmpty(json)) return null;
		return gson.fromJson(json, TPI18nDictionary.class);
	}
	
	public static void saveDictionary(Context context, TPI18nDictionary dictionary){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		// A null or empty dictionary removes the stored one instead of storing an empty JSON map.
		if(dictionary == null || dictionary.getMap() == null || dictionary.getMap().isEmpty())
			editor.remove("tpi18n_preference_disctionary_key");
		else {
			Gson gson = new Gson();
			String json = gson.toJson(dictionary);
			editor.putString("tpi18n_preference_disctionary_key", json);
		}
		// apply() updates the in-memory preferences at once and writes to disk in the background,
		// so a loadDictionary call right after already sees the new value.
		editor.apply();
	}
	public static String getDeviceName() {
		  String manufacturer = Build.MANUFACTURER;
		  String model = Build.MODEL;
		  // The case-sensitive prefix test avoids naming the maker twice: manufacturer "HTC" with
		  // model "HTC One" gives "HTC One", while manufacturer "samsung" with model "SM-G950F"
		  // gives "Samsung SM-G950F".
		  if (model.startsWith(manufacturer)) {
		    return capitalize(model);
		  } else {
		    return capitalize(manufacturer) + " " + model;
		  }
		}


	/**
	 * Upper-cases only the first character and leaves the rest as is; null or empty input gives
	 * "".
	 */
	private static String capitalize(String s) {
	  if (s == null || s.length() == 0) {
	    return "";
	  }
	  char first = s.charAt(0);
	  if (Character.isUpperCase(first)) {
	    return s;
	  } else {
	    return Character.toUpperCase(first) + s.substring(1);
	  }
	} 
	
	/**
	 * Returns SDK_INT as text, for example 28 becomes "28".
	 */
	public static String getDeviceAPINumber() {
		int version=Build.VERSION.SDK_INT;
		return  String.valueOf(version) ;
	}

}
