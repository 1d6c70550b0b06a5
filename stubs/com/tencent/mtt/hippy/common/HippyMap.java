// Stand-in for the maker's JS UI engine: an object passed between the page's script and native
// code (com.tencent.mtt.hippy.common.HippyMap). toString() gives its JSON text.
package com.tencent.mtt.hippy.common;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class HippyMap {
    private final Map<String, Object> values = new LinkedHashMap<>();

    public void pushString(String key, String value) {
        values.put(key, value);
    }

    public void pushInt(String key, int value) {
        values.put(key, value);
    }

    public String getString(String key) {
        Object value = values.get(key);
        return value == null ? null : String.valueOf(value);
    }

    public Set<Map.Entry<String, Object>> entrySet() {
        return values.entrySet();
    }

    @Override
    public String toString() {
        return toJson().toString();
    }

    JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            for (Map.Entry<String, Object> entry : values.entrySet()) {
                json.put(entry.getKey(), toJsonValue(entry.getValue()));
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return json;
    }

    static Object toJsonValue(Object value) {
        if (value instanceof HippyMap) {
            return ((HippyMap) value).toJson();
        } else if (value instanceof HippyArray) {
            return ((HippyArray) value).toJson();
        }
        return value == null ? JSONObject.NULL : value;
    }
}
