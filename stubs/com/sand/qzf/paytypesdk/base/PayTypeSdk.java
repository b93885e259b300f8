// Billing stand-in for SandPay's cashier SDK: no payment can be made here, so every order answers
// unpaid. Only a test's own call to answerNextForTest may make it answer otherwise, once.
package com.sand.qzf.paytypesdk.base;

import android.app.Activity;

public class PayTypeSdk {
    private static final PayTypeSdk INSTANCE = new PayTypeSdk();

    private Resp testAnswer;

    public static PayTypeSdk getInstance() {
        return INSTANCE;
    }

    /** For tests only: the next cashierPay answers with this status and funcCode. */
    public void answerNextForTest(String status, String funcCode) {
        testAnswer = new Resp();
        testAnswer.status = status;
        testAnswer.funcCode = funcCode;
    }

    public void cashierPay(Activity activity, String cashierUrl, CallBack callBack) {
        Resp resp = testAnswer;
        testAnswer = null;
        if (resp == null) {
            resp = new Resp();
            resp.status = "ERROR";
            boolean web = cashierUrl != null && cashierUrl.matches("https?://.+");
            resp.errMsg = web ? "order not paid" : "invalid cashier url: " + cashierUrl;
        }
        callBack.onResult(resp);
    }
}
