// Plain stand-in for Alipay's face verification SDK: a verification result.
package com.alipay.face.api;

public class ZIMResponse {
    public int code;

    public ZIMResponse(int code) {
        this.code = code;
    }
}
