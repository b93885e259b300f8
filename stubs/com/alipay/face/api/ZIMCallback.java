// Plain stand-in for Alipay's face verification SDK: the verification result callback.
package com.alipay.face.api;

public interface ZIMCallback {
    boolean response(ZIMResponse response);
}
