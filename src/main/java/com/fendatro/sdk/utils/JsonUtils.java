/*
 * Converts between objects and JSON with one shared Gson, and reads single fields from JSON text
 * with org.json. Failures are printed and turned into null, or 0 for getIntValue, so callers
 * cannot tell a missing or malformed field from a real null or zero.
 */
package com.fendatro.sdk.utils;

import com.google.gson.Gson;
import com.google.gson.JsonNull;
import com.google.gson.JsonSyntaxException;

import java.lang.reflect.Type;

import org.json.JSONObject;

public class JsonUtils {

    private static Gson gson = new Gson();

    private JsonUtils() {
    }

    /** 将对象转成json格式 */
    public static String toJson(Object object) {
        String gsonString = null;
        if (object == null) {
            // A null object serializes as the JSON literal, so the result is the text null rather
            // than a Java null.
            gsonString = gson.toJson(JsonNull.INSTANCE);
            return gsonString;
        }
        try {
            gsonString = gson.toJson(object);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            return null;
        }
        return gsonString;
    }

    /** 将gsonString转成泛型bean */
    public static <T> T fromJson(String gsonString, Class<T> cls) {
        T t = null;
        try {
            // Only JsonSyntaxException is caught; other Gson exceptions reach the caller.
            t = gson.fromJson(gsonString, cls);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            return null;
        }
        return t;
    }

    /** 将gsonString转成list或map */
    public static <T> T fromJson(String gsonString, Type type) {
        T t = null;
        try {
            // This form serves generic targets such as List<Foo>, which a Class object cannot
            // describe because of erasure.
            t = gson.fromJson(gsonString, type);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            return null;
        }
        return t;
    }


    public static String getValue(String str, String key){
        try{
            JSONObject json = new JSONObject(str);
            return json.getString(key);
        }catch(Exception ex){
            ex.printStackTrace();
            return null;
        }
    }

    public static JSONObject getJSONObject(String str){
        try{
            return new JSONObject(str);
        }catch(Exception ex){
            ex.printStackTrace();
            return null;
        }
    }

    public static String getListValue(String str){
        try{
            JSONObject json = new JSONObject(str);
            // Same as getValue with the key fixed to list.
            return json.getString("list");
        }catch(Exception ex){
            ex.printStackTrace();
            return null;
        }
    }
    public static Double getDoubleValue(String str,String key){
        try{
            JSONObject json = new JSONObject(str);
            return json.getDouble(key);
        }catch(Exception ex){
            ex.printStackTrace();
            return null;
        }
    }
    public static int getIntValue(String str,String key){
        try{
            JSONObject json = new JSONObject(str);
            return json.getInt(key);
        }catch(Exception ex){
            ex.printStackTrace();
            return 0;
        }
    }
}
