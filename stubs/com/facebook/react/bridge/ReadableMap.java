// Stand-in for React Native's ReadableMap.
package com.facebook.react.bridge;

import java.util.HashMap;

/**
 * This stub lacks hasKey, isNull and getBoolean, which React Native's ReadableMap has.
 */
public interface ReadableMap {
    int getInt(String name);

    double getDouble(String name);

    String getString(String name);

    ReadableMap getMap(String name);

    ReadableArray getArray(String name);

    HashMap<String, Object> toHashMap();
}
