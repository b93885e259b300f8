// Stand-in for React Native's Arguments: makes Java-only maps and arrays.
package com.facebook.react.bridge;

public class Arguments {
    /**
     * Gives a JavaOnlyMap here, where React Native's Arguments builds a native-backed
     * WritableNativeMap.
     */
    public static WritableMap createMap() {
        return new JavaOnlyMap();
    }

    public static WritableArray createArray() {
        return new JavaOnlyArray();
    }
}
