/*
 * Bridges ZIMFacade face verification to JavaScript as "RPSDKBridgeModule". getMetaInfo resolves a
 * promise with the meta-info string that ZIMFacade builds from the app context. start installs
 * ZIMFacade, runs verify for the given certifyId on the current activity, and resolves the promise
 * with the SDK's response code. Both calls need a current activity when invoked.
 */
package com.elsavel.quanquan.RPSDKBridge;

import android.app.Application;

import com.alipay.face.api.ZIMCallback;
import com.alipay.face.api.ZIMFacade;
import com.alipay.face.api.ZIMFacadeBuilder;
import com.alipay.face.api.ZIMResponse;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

public class RPSDKBridgeModule extends ReactContextBaseJavaModule {
    final ReactApplicationContext context;

    private Application application;

    public RPSDKBridgeModule(ReactApplicationContext reactContext, Application application) {
        super(reactContext);
        this.context = reactContext;
        this.application = application;
    }

    @Override
    public void initialize() {
        super.initialize();
    }


    @ReactMethod
    public void getMetaInfo(final Promise promise) {
        // The application context is taken from getCurrentActivity(), so a foreground activity
        // must be attached.
        String metaInfos = ZIMFacade.getMetaInfos(getCurrentActivity().getApplicationContext());
        promise.resolve(metaInfos);
    }

    @ReactMethod
    public void start(String certifyId, final Promise promise) {
        ZIMFacade.install(getCurrentActivity().getApplicationContext());
        // The promise is resolved only from inside the callback and is never rejected, so
        // JavaScript learns about a failure only through the numeric code.
        ZIMFacadeBuilder.create(getCurrentActivity()).verify(certifyId, false, new ZIMCallback() {
            @Override
            public boolean response(ZIMResponse response) {
                promise.resolve(response.code);
                // The callback returns true after resolving the promise.
                return true;
            }
        });
    }

    @Override
    public String getName() {
        return "RPSDKBridgeModule";
    }
}
