/*
 * Wraps a single preferences file, named after the application package with a "_pref" suffix,
 * behind one enum instance. The typed read methods return false, 0 or an empty string when a key
 * is absent. Every write puts one value through the shared editor and commits it at once, so a
 * read that follows sees the new value.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;

import cz.dratemex.ihcmarf.common.Application;

public enum Preferences {

    INSTANCE;

    /**
     * Built when the enum is first touched, so the Application instance must already exist by
     * then.
     */
    public SharedPreferences prefs = Application.getInstance().getSharedPreferences(Application.getInstance().getPackageName() + "_pref", Context.MODE_MULTI_PROCESS);
    /**
     * One editor shared by all writes. Each commit flushes whatever is pending on it.
     */
    public SharedPreferences.Editor editor = prefs.edit();

    public Boolean readBoolean(String key) {
        return prefs.getBoolean(key, false);
    }

    public Float readFloat(String key) {
        return prefs.getFloat(key, 0);
    }

    public Integer readInteger(String key) {
        return prefs.getInt(key, 0);
    }

    public long readLong(String key) {
        return prefs.getLong(key, 0);
    }

    public String readString(String key) {
        return prefs.getString(key, "");
    }


    /**
     * Passing a null Boolean, Integer or Float to these writers throws NullPointerException when
     * the value is unboxed.
     */
    public void writeBoolean(String key, Boolean value) {
        editor.putBoolean(key, value);
        editor.commit();
    }

    public void writeString(String key, String value) {
        editor.putString(key, value);
        editor.commit();
    }

    public void writeInteger(String key, Integer value) {
        editor.putInt(key, value);
        editor.commit();
    }

    public void writeFloat(String key, Float value) {
        editor.putFloat(key, value);
        editor.commit();
    }

    public void writeLong(String key, long value) {
        editor.putLong(key, value);
        editor.commit();
    }

    /**
     * These overloads are picked by the argument's static type and delegate to the typed writers.
     * Float and long values have no overload here.
     */
    public void write(String key, String value) {
        writeString(key, value);
    }

    public void write(String key, Integer value) {
        writeInteger(key, value);
    }

    public void write(String key, Boolean value) {
        writeBoolean(key, value);
    }

    /**
     * Removes every key in this file, not only the ones this class wrote, and commits.
     */
    public void clear() {
        editor.clear();
        editor.commit();
    }
}
