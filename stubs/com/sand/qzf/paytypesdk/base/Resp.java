// Billing stand-in for SandPay's cashier SDK: a payment result.
package com.sand.qzf.paytypesdk.base;

public class Resp {
    public String status;
    public String funcCode;
    public String errMsg;
}
