/*
 * Static helpers convert between JSON strings and Java objects using one shared Gson instance. The
 * instance is created when the class loads and recreated by getGsonInstance if the field is null.
 * Every parser returns null for a null or empty string and catches parse exceptions, logging them
 * instead of throwing. What each parser returns after such a failure differs, so callers must
 * check for both null and partial results.
 */
package com.example.fpf_flutter.util;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GsonUtil {
    private static Gson gson = new Gson();

    private GsonUtil() {
    }
    /**
     * bean转json
     *
     * @param obj
     * @return
     */
    public static String toJson(Object obj) {
        // A null object yields an empty string rather than the JSON text null.
        String json = "";
        if (obj != null) {
            Gson gson = getGsonInstance();
            String result = gson.toJson(obj);
            if (result != null) {
                json = result;
            }
        }
        return json;
    }

    /**
     * json转bean
     *
     * @param json
     * @param classes
     * @param <T>
     * @return
     */
    public static <T> T toBean(String json, Class<T> classes) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        // On a parse failure t stays null, so null means either empty input or bad JSON.
        T t = null;

        try {
            Gson gson = getGsonInstance();
            t = gson.fromJson(json, classes);
        } catch (Exception e) {
            Log.e("zxxe", "toClass>>>>>>>>>>e=" + e);
        }

        return t;
    }
    /**
     * 获取gson
     *
     * @return
     */
    private static Gson getGsonInstance() {
        // The field is assigned when the class loads, so this branch runs only if it has later
        // become null.
        if (gson == null) {
            gson = new Gson();
        }
        return gson;
    }

    /**
     * json转List
     *
     * @param json
     * @param cls
     * @param <T>
     * @return
     */
    public static <T> List<T> toListClass(String json, Class<T> cls) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        // Elements are converted one at a time, so a failure partway through keeps those already
        // added: for [a, b, bad] the result holds a and b. Input that is not an array gives an
        // empty list.
        List<T> tList = new ArrayList<>();
        try {
            JsonArray array = new JsonParser().parse(json).getAsJsonArray();
            for (final JsonElement elem : array) {
                tList.add(getGsonInstance().fromJson(elem, cls));
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("zxxe", "toListClass>>>>>>>>>>e=" + e);
        }
        return tList;
    }

    /**
     * 解析json成{@code List<String>}
     *
     * @param json 传入json字符串
     * @return json为空返回null，解析失败返回空集合，成功返回一个{@code List<String>}集合
     */
    public static List<String> toListString(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }

        List<String> list = new ArrayList<>();
        try {
            list = getGsonInstance().fromJson(json, new TypeToken<List<String>>() {
            }.getType());
        } catch (Exception e) {
            Log.e("zxxe", "toListString>>>>>>>>>>e=" + e);
        }

        return list;
    }

    /**
     * json转Map
     *
     * @param json
     * @param <T>
     * @return
     */
    public static <T> Map<String, T> toMap(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        // Unlike the list parsers, a failure here returns null. Because T is erased at runtime,
        // Gson fills the map with its default types (numbers become Double), whatever T the caller
        // names.
        Map<String, T> map = null;
        try {
            Gson gson = getGsonInstance();
            map = gson.fromJson(json, new TypeToken<Map<String, T>>() {
            }.getType());
        } catch (Exception e) {
            Log.e("zxxe", "toListString>>>>>>>>>>e=" + e);
        }

        return map;
    }

    /**
     * 解析json成{@code List<Map<String, Object>>}
     *
     * @param json 传入json字符串
     * @return json为空返回null，解析失败返回空集合，成功返回一个{@code List<Map<String, Object>>}集合
     */
    public static List<Map<String, Object>> toListMap(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        List<Map<String, Object>> list = new ArrayList<>();
        try {
            list = getGsonInstance().fromJson(json, new TypeToken<List<Map<String, Object>>>() {
            }.getType());
        } catch (Exception e) {
            Log.e("zxxe", "toListMap>>>>>>>>>>e=" + e);
        }

        return list;
    }

}
