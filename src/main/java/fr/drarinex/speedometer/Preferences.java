/*
 * Reads and writes int and boolean values by key in one private SharedPreferences file, returning
 * the caller's default when a key is missing.
 */
package fr.drarinex.speedometer;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The application's stored values, over SharedPreferences.
 */
public class Preferences {
	SharedPreferences _prefs;

	public Preferences(Context context){
		_prefs = context.getSharedPreferences("speedometer", Context.MODE_PRIVATE);
	}

	public int getPreferenceInt(String key, int defValue){
		return _prefs.getInt(key, defValue);
	}
	public void savePreferenceInt(String key, int value){
		// apply() makes the value readable at once but writes it to disk in the background.
		_prefs.edit().putInt(key, value).apply();
	}

	public boolean getPreferenceBool(String key, boolean defValue){
		return _prefs.getBoolean(key, defValue);
	}
	public void setPreferenceBool(String key, boolean value){
		_prefs.edit().putBoolean(key, value).apply();
	}
}
