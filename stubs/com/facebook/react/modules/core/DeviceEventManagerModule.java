// Stand-in for React Native's DeviceEventManagerModule: device events go to JavaScript through
// the emitter that the host supplies.
package com.facebook.react.modules.core;

public class DeviceEventManagerModule {
    public interface RCTDeviceEventEmitter {
        void emit(String eventName, Object data);
    }
}
