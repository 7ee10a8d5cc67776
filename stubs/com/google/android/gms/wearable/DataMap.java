// Stand-in for the Wear data layer (play-services-wearable): the key-value data of a data item.
package com.google.android.gms.wearable;

import java.util.HashMap;
import java.util.Map;

public final class DataMap {
    private final Map<String, Object> values = new HashMap<>();

    public void putInt(String key, int value) {
        values.put(key, value);
    }

    /** 0 when key holds no int. */
    public int getInt(String key) {
        Object value = values.get(key);
        return value instanceof Integer ? (Integer) value : 0;
    }

    public void putString(String key, String value) {
        values.put(key, value);
    }

    /** null when key holds no string. */
    public String getString(String key) {
        Object value = values.get(key);
        return value instanceof String ? (String) value : null;
    }

    public void putAll(DataMap dataMap) {
        values.putAll(dataMap.values);
    }

    DataMap copy() {
        DataMap copy = new DataMap();
        copy.putAll(this);
        return copy;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof DataMap && values.equals(((DataMap) other).values);
    }

    @Override
    public int hashCode() {
        return values.hashCode();
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
