/*
 * Stores and reads single values in the app-wide SharedPreferences held in App.preferences,
 * picking the typed put or get call from the runtime type of the value passed in. The second
 * argument of getPreferences is both the type selector and the default returned when the key is
 * absent.
 */
package com.dx.mcbuilder.tool;

import android.content.SharedPreferences;

import com.dx.mcbuilder.App;

public class PreferencesUtil {
    private static final String TAG = "PreferencesUtil";

    /**
     * Only String, Boolean, Integer, Float and Long values are written; any other type or null
     * adds nothing, but the empty edit is still committed.
     */
    public static <T> void putPreferences(String key, T object) {
        SharedPreferences.Editor editor = App.preferences.edit();
        if (object instanceof String) {
            editor.putString(key, (String) object);
        } else if (object instanceof Boolean) {
            editor.putBoolean(key, (Boolean) object);
        } else if (object instanceof Integer) {
            editor.putInt(key, (Integer) object);
        } else if (object instanceof Float) {
            editor.putFloat(key, (Float) object);
        } else if (object instanceof Long) {
            editor.putLong(key, (Long) object);
        }
        // commit() writes synchronously on the calling thread; its success flag is discarded.
        editor.commit();
    }

    /**
     * A null default or an unsupported type yields null; a key stored under a different type makes
     * SharedPreferences throw ClassCastException.
     */
    public static <T> T getPreferences(String key, T object) {
        T value = null;
        if (object instanceof String) {
            value = (T) App.preferences.getString(key, (String) object);
        } else if (object instanceof Boolean) {
            value = (T) (Boolean) App.preferences.getBoolean(key, (Boolean) object);
        } else if (object instanceof Integer) {
            value = (T) (Integer) App.preferences.getInt(key, (Integer) object);
        } else if (object instanceof Float) {
            value = (T) (Float) App.preferences.getFloat(key, (Float) object);
        } else if (object instanceof Long) {
            value = (T) (Long) App.preferences.getLong(key, (Long) object);
        }
        return value;
    }
}
