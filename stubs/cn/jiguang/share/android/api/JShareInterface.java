// Plain stand-in for JiGuang's share SDK: its servers can't be had, so it only keeps how it was
// started.
package cn.jiguang.share.android.api;

import android.content.Context;

public class JShareInterface {
    private static boolean debugMode;
    private static Context context;

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static void init(Context appContext) {
        context = appContext;
    }
}
