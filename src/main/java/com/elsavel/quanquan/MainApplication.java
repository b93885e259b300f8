/*
 * Lists the bridge packages React Native turns into native modules. Every package except
 * SandPayPackage receives this Application and passes it on to the module it builds.
 */
package com.elsavel.quanquan;

import android.app.Application;

import com.elsavel.quanquan.JGBridge.JGBridgePackage;
import com.elsavel.quanquan.RPSDKBridge.RPSDKBridgePackage;
import com.elsavel.quanquan.RoomBridge.RoomBridgePackage;
import com.elsavel.quanquan.SandPayBridge.SandPayPackage;
import com.elsavel.quanquan.WildfirechatBridge.WildfirechatPackage;
import com.facebook.react.ReactPackage;

import java.util.Arrays;
import java.util.List;

/**
 * The app; React Native asks it for the packages whose native modules JavaScript calls.
 */
public class MainApplication extends Application {
    /**
     * Builds new package objects on every call, in a fixed order. AppTest creates modules in the
     * same order, so module() searches them in that order too.
     */
    public List<ReactPackage> getPackages() {
        return Arrays.asList(
                new JGBridgePackage(this),
                new RoomBridgePackage(this),
                new RPSDKBridgePackage(this),
                new SandPayPackage(),
                new WildfirechatPackage(this));
    }
}
