/*
 * Opens the PayTypeSdk cashier for a cashier URL from JavaScript, registered as "SandPayModule".
 * goSandPay passes the current activity and the URL to the SDK. Its callback then routes the
 * result: "SUCCESS" invokes successCallback with funcCode, "ERROR" invokes errorCallback with
 * errMsg, and "FINISH" only logs.
 */
package com.elsavel.quanquan.SandPayBridge;

import android.util.Log;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.sand.qzf.paytypesdk.base.CallBack;
import com.sand.qzf.paytypesdk.base.PayTypeSdk;
import com.sand.qzf.paytypesdk.base.Resp;

public class SandPayModule extends ReactContextBaseJavaModule {


    /**
     * The constructor is package-private, so only classes in this package can create the module.
     */
    SandPayModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "SandPayModule";
    }

    @ReactMethod
    public void setWxId(String wxAppId, String uLink) {

    }

    @ReactMethod
    public void goSandPay(String cashierUrl, final Callback successCallback, final Callback errorCallback) {
        Log.d("goSandPay", "goSandPay: " + cashierUrl);
        // The React Native callbacks may each be invoked only once. At most one of them runs per
        // result.
        PayTypeSdk.getInstance().cashierPay(getCurrentActivity(), cashierUrl, new CallBack() {
            @Override
            public void onResult(Resp resp) {
                // 开始处理返回结果
                switch (resp.status) {
                    case "SUCCESS":
                        System.out.println("SDK->APP SUCCESS " + resp.funcCode);
                        successCallback.invoke(resp.funcCode);
                        break;
                    case "ERROR":
                        System.out.println("SDK->APP ERROR " + resp.errMsg);
                        errorCallback.invoke(resp.errMsg);
                        break;
                    // On FINISH neither callback runs; the logged line notes that the payment
                    // outcome must be queried from the server. A status outside these three cases
                    // also triggers nothing.
                    case "FINISH":
                        System.out.println("SDK->APP FINISH " + resp.funcCode);
                        System.out.println("需调用服务端接口查询支付结果");
                        break;
                }
            }
        });
    }
}
