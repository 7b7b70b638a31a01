/*
 * Holds the whole config as one JSONObject that load replaces in a single step and then announces
 * through EventCenter. Readers walk a key path through nested objects and return a default when a
 * step is missing or the value has another type, so they can be called before any load. Lists come
 * back as plain Java lists and maps, built fresh on each call.
 */
package com.tormerio.commons.config;

import com.tormerio.commons.notification.EventCenter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The app's remote-style config: one JSON object, read by key paths such as
 * ("nativeAdsBase", "expireTime", "admob"). Every load posts CONFIG_CHANGED.
 */
public class HSConfig {

    public static final String CONFIG_CHANGED = "hs.commons.config.CONFIG_CHANGED";

    /**
     * Volatile so a reader on another thread sees the object from the latest load; it starts
     * empty, so each read before a load gives its default.
     */
    private static volatile JSONObject config = new JSONObject();

    public static void load(InputStream json) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // The whole stream is buffered before parsing, because JSONObject needs the complete text.
        for (int n; (n = json.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        try {
            // When the text is not a JSON object, the old config stays and no event is sent.
            config = new JSONObject(out.toString("UTF-8"));
        } catch (JSONException e) {
            throw new IOException("config is not a JSON object", e);
        }
        EventCenter.sendEvent(CONFIG_CHANGED, null);
    }

    public static int optInteger(int defaultValue, String... path) {
        Object value = opt(path);
        // Any JSON number is accepted: 2.7 gives 2 through intValue, while the string "5" gives
        // the default.
        return value instanceof Number ? ((Number) value).intValue() : defaultValue;
    }

    public static String optString(String defaultValue, String... path) {
        Object value = opt(path);
        return value instanceof String ? (String) value : defaultValue;
    }

    public static List<?> optList(String... path) {
        Object value = opt(path);
        return value instanceof JSONArray ? (List<?>) toJava(value) : Collections.emptyList();
    }

    /**
     * Stops with null as soon as a step is not an object: for the path ("a", "b") and the config
     * {"a":3}, the walk ends at 3 and returns null. An empty path returns the whole config.
     */
    private static Object opt(String... path) {
        Object node = config;
        for (String key : path) {
            if (!(node instanceof JSONObject)) {
                return null;
            }
            node = ((JSONObject) node).opt(key);
        }
        return node;
    }

    /**
     * Recursively turns arrays into ArrayLists and objects into HashMaps, which lose the key
     * order; numbers, strings and JSONObject.NULL pass through unchanged.
     */
    private static Object toJava(Object value) {
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(toJava(array.opt(i)));
            }
            return list;
        }
        if (value instanceof JSONObject) {
            JSONObject object = (JSONObject) value;
            Map<String, Object> map = new HashMap<>();
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, toJava(object.opt(key)));
            }
            return map;
        }
        return value;
    }
}
