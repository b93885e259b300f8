/*
 * Lets JavaScript, through "RoomBridgeModule", start and stop KeepAppLifeService.
 */
package com.elsavel.quanquan.RoomBridge;

import android.app.Application;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.elsavel.quanquan.KeepAppLifeService;

public class RoomBridgeModule extends ReactContextBaseJavaModule {
    final ReactApplicationContext context;

    private Application application;

    public RoomBridgeModule(ReactApplicationContext reactContext, Application application) {
        super(reactContext);
        this.context = reactContext;
        this.application = application;
    }

    @ReactMethod
    public void start() {
        // The service is started from the Application rather than an activity, so starting it does
        // not depend on a visible screen.
        KeepAppLifeService.start(application);
    }

    @ReactMethod
    public void stop() {
        KeepAppLifeService.stop();
    }

    @Override
    public String getName() {
        return "RoomBridgeModule";
    }
}
