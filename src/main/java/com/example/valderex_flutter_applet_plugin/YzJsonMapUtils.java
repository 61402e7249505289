/*
 * Converts between org.json JSONObject and Map for channel traffic, parsing with Gson and building
 * with JSONObject's map constructor.
 */
package com.example.valderex_flutter_applet_plugin;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class YzJsonMapUtils {

    /**
     * JSONObject 转 Map<String, Object>
     */
    public static Map<String, Object> toMap(JSONObject object) {
        // A raw HashMap target makes Gson return numbers as Double.
        return new Gson().fromJson(object.toString(), HashMap.class);
    }

    /**
     * Map<String, Object> 转 JSONObject
     */
    public static JSONObject toJson(Map<String, Object> map) {
        return new JSONObject(map);
    }
}
