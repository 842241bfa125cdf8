package com.fendatro.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.fendatro.sdk.log.Log;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

/**
 * SDK SharedPreferences (one private file). Values are typed by the runtime class of the value
 * or of the default.
 */
public class SPUtils {

    /**
     * Different file from RUtils, so keys do not collide between them.
     */
    private static final String FILE_NAME = "fendatro_sp";

    private static SharedPreferences getSp(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Stores String, Integer, Boolean, Float or Long by type; any other object as toString().
     */
    public static void put(Context context, String key, Object value) {
        if (context == null) {
            return;
        }
        SharedPreferences.Editor editor = getSp(context).edit();
        // Type comes from the runtime class: 5 is stored as int, 5L as long, and get must be given
        // a default of the same type.
        if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value == null) {
            editor.remove(key);
        } else {
            // Types not listed, such as Double, are stored as text: 1.5 becomes "1.5".
            editor.putString(key, value.toString());
        }
        // apply writes in the background; readers see the value at once.
        editor.apply();
    }

    /**
     * Reads the value with the type of defaultObject (String, Integer, Boolean, Float, Long);
     * returns defaultObject if the key is missing or stored with another type, or if there is no
     * context.
     */
    public static Object get(Context context, String key, Object defaultObject) {
        if (context == null) {
            return defaultObject;
        }
        SharedPreferences sp = getSp(context);
        // A key stored as long and read with Integer 0 throws ClassCastException, so 0 is
        // returned.
        try {
            if (defaultObject instanceof Integer) {
                return sp.getInt(key, (Integer) defaultObject);
            } else if (defaultObject instanceof Boolean) {
                return sp.getBoolean(key, (Boolean) defaultObject);
            } else if (defaultObject instanceof Float) {
                return sp.getFloat(key, (Float) defaultObject);
            } else if (defaultObject instanceof Long) {
                return sp.getLong(key, (Long) defaultObject);
            } else {
                // A String, null or unlisted default reads as String, so a Double default is
                // compared as text.
                return sp.getString(key, defaultObject == null ? null : defaultObject.toString());
            }
        } catch (ClassCastException e) {
            Log.e("SPUtils.get " + key + " has another type: " + e);
            return defaultObject;
        }
    }

    /**
     * Stores the list in order as a JSON array string; a null list removes the key.
     */
    public static void putList(Context context, String key, List<String> list) {
        if (list == null) {
            // Context must be non-null here, unlike put and get.
            getSp(context).edit().remove(key).apply();
            return;
        }
        JSONArray array = new JSONArray();
        for (String item : list) {
            array.put(item);
        }
        getSp(context).edit().putString(key, array.toString()).apply();
    }

    /**
     * Reads a list stored by putList, in the same order; empty if missing or unreadable.
     */
    public static List<String> getList(Context context, String key) {
        List<String> list = new ArrayList<>();
        String json = getSp(context).getString(key, null);
        if (json == null) {
            return list;
        }
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                // If a later item fails, the items read before it are still returned.
                list.add(array.getString(i));
            }
        } catch (Exception e) {
            Log.e("SPUtils.getList " + key + " failed: " + e);
        }
        return list;
    }
}
