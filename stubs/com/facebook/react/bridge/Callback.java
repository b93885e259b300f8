// Stand-in for React Native's Callback, invoked once towards JavaScript.
package com.facebook.react.bridge;

public interface Callback {
    void invoke(Object... args);
}
