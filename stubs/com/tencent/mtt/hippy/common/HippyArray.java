// Stand-in for the maker's JS UI engine: an array passed between the page's script and native
// code (com.tencent.mtt.hippy.common.HippyArray). Reads past the end give null; toString() gives
// its JSON text.
package com.tencent.mtt.hippy.common;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

public class HippyArray {
    private final List<Object> values = new ArrayList<>();

    public void pushString(String value) {
        values.add(value);
    }

    public void pushInt(int value) {
        values.add(value);
    }

    public void pushBoolean(boolean value) {
        values.add(value);
    }

    public void pushMap(HippyMap value) {
        values.add(value);
    }

    public Object get(int index) {
        return index >= 0 && index < values.size() ? values.get(index) : null;
    }

    public String getString(int index) {
        Object value = get(index);
        return value == null ? null : String.valueOf(value);
    }

    public int size() {
        return values.size();
    }

    @Override
    public String toString() {
        return toJson().toString();
    }

    JSONArray toJson() {
        JSONArray json = new JSONArray();
        for (Object value : values) {
            json.put(HippyMap.toJsonValue(value));
        }
        return json;
    }
}
