/*
 * Gives React Native a single RPSDKBridgeModule on each createNativeModules call, built from the
 * bridge context and the stored Application, and adds no view managers.
 */
package com.elsavel.quanquan.RPSDKBridge;

import android.app.Application;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Collections;
import java.util.List;

public class RPSDKBridgePackage implements ReactPackage {
    /**
     * The Application that MainApplication passes in; each module created later receives this same
     * reference.
     */
    private final Application application;

    public RPSDKBridgePackage(Application application) {
        this.application = application;
    }

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        return Collections.singletonList(new RPSDKBridgeModule(reactContext, application));
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }
}
