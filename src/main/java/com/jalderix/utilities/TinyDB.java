package com.jalderix.utilities;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;

/**
 * The app's key-value store on the default SharedPreferences. A list is kept as one JSON array
 * string, so its items may hold any character.
 */
public class TinyDB {

    private static final String TAG = TinyDB.class.getSimpleName();

    private SharedPreferences mPreferences;

    public TinyDB(Context context) {
        mPreferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }

    public void putBoolean(String key, boolean value) {
        mPreferences.edit().putBoolean(key, value).apply();
    }

    public boolean getBoolean(String key) {
        return mPreferences.getBoolean(key, false);
    }

    public void putListString(String key, ArrayList<String> list) {
        mPreferences.edit().putString(key, new JSONArray(list).toString()).apply();
    }

    /**
     * A key never written gives an empty list.
     */
    public ArrayList<String> getListString(String key) {
        ArrayList<String> list = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(mPreferences.getString(key, "[]"));
            for (int i = 0; i < array.length(); i++) {
                list.add(array.getString(i));
            }
        } catch (JSONException e) {
            Log.e(TAG, "Unreadable list under " + key, e);
        }
        return list;
    }
}
