// Plain stand-in for Alipay's face verification SDK, standing for the camera and the
// verification service: it can check no face here, so no verification passes.
package com.alipay.face.api;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import org.json.JSONException;
import org.json.JSONObject;

public class ZIMFacade {
    /** The SDK's code for a system error. */
    private static final int SYSTEM_ERROR = 1001;
    /** The SDK's code for a face that did not pass. */
    private static final int NOT_PASSED = 2006;

    private static boolean installed;

    public static String getMetaInfos(Context context) {
        try {
            return new JSONObject()
                    .put("packageName", context.getPackageName())
                    .put("appVersion", context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName)
                    .put("model", Build.MODEL)
                    .put("sdkVersion", Build.VERSION.SDK_INT)
                    .toString();
        } catch (JSONException | PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void install(Context context) {
        installed = true;
    }

    /**
     * Answers at once on the caller's thread and shows no camera screen, while the real SDK opens
     * its own verification screen and calls back later.
     */
    public void verify(String certifyId, boolean useMsgBox, ZIMCallback callback) {
        boolean systemError = !installed || certifyId == null || certifyId.isEmpty();
        callback.response(new ZIMResponse(systemError ? SYSTEM_ERROR : NOT_PASSED));
    }
}
