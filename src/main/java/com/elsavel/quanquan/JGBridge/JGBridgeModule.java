/*
 * Exposes two JavaScript calls, registered as "JGBridgeModule". start turns JShareInterface debug
 * mode off, initializes it with the application's base context, and registers the application's
 * activity lifecycle with JPushModule; stop shuts down KeepAppLifeService.
 */
package com.elsavel.quanquan.JGBridge;

import android.app.Application;

import cn.jiguang.plugins.push.JPushModule;
import cn.jiguang.share.android.api.JShareInterface;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.elsavel.quanquan.KeepAppLifeService;

public class JGBridgeModule extends ReactContextBaseJavaModule {
    final ReactApplicationContext context;

    private Application application;

    public JGBridgeModule(ReactApplicationContext reactContext, Application application) {
        super(reactContext);
        this.context = reactContext;
        this.application = application;
    }

    @ReactMethod
    public void start() {
        JShareInterface.setDebugMode(false);
        JShareInterface.init(application.getBaseContext());
        JPushModule.registerActivityLifecycle(application);
    }

    @ReactMethod
    public void stop() {
        // This stops the same service that RoomBridgeModule.start launches, although start here
        // never launches it.
        KeepAppLifeService.stop();
    }

    @Override
    public String getName() {
        return "JGBridgeModule";
    }
}
