// Billing stand-in for SandPay's cashier SDK: the payment result callback.
package com.sand.qzf.paytypesdk.base;

public interface CallBack {
    void onResult(Resp resp);
}
