/*
 * Checks the non-chat bridge modules against the app that AppTest builds. The room and JG modules
 * share one keep-alive service: RoomBridgeModule starts it, and a stop on either module makes it
 * stop itself. Metadata and verification results come back through Answer promises, and the three
 * payment outcomes through success and error callbacks.
 */
package com.elsavel.quanquan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.content.Intent;

import com.elsavel.quanquan.JGBridge.JGBridgeModule;
import com.elsavel.quanquan.RPSDKBridge.RPSDKBridgeModule;
import com.elsavel.quanquan.RoomBridge.RoomBridgeModule;
import com.elsavel.quanquan.SandPayBridge.SandPayModule;
import com.sand.qzf.paytypesdk.base.PayTypeSdk;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

public class BridgeModulesTest extends AppTest {
    /**
     * Starts the service through the room module and checks that the recorded intent names
     * KeepAppLifeService. It then creates that service by hand, because Robolectric only records
     * starts; the returned instance is what the stop assertions inspect.
     */
    private KeepAppLifeService startKeepAlive() {
        module(RoomBridgeModule.class).start();
        Intent intent = shadowOf(application).getNextStartedService();
        assertEquals(KeepAppLifeService.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildService(KeepAppLifeService.class, intent).create().get();
    }

    @Test
    public void jgStartHooksPushIntoTheActivityInFront() {
        module(JGBridgeModule.class).start();
        // A new activity is brought up after start, and the test then expects log output under
        // that tag.
        Robolectric.buildActivity(Activity.class).setup();
        assertFalse(ShadowLog.getLogsForTag("JPush").isEmpty());
    }

    @Test
    public void jgStopStopsTheKeepAliveService() {
        KeepAppLifeService service = startKeepAlive();
        // Stop on this module ends the service the room module started, so the two modules share
        // it.
        module(JGBridgeModule.class).stop();
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void roomStartRunsTheKeepAliveServiceInTheForegroundUntilStop() {
        RoomBridgeModule room = module(RoomBridgeModule.class);
        // A stop while nothing is running must pass without throwing before the real start.
        room.stop();
        KeepAppLifeService service = startKeepAlive();
        // Title, text and channel are read from the notification the service used to go into the
        // foreground.
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals(application.getString(R.string.app_name), notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("在房间中", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("notification_channel_id_01", notification.getChannelId());
        // The second stop takes the service out of the foreground, and the service then stops
        // itself.
        room.stop();
        assertTrue(shadowOf(service).isForegroundStopped());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void rpsdkGetMetaInfoDescribesTheDeviceAndApp() throws Exception {
        Answer answer = new Answer();
        // Resolves right away with a JSON string, which is parsed to read the package name and
        // version.
        module(RPSDKBridgeModule.class).getMetaInfo(answer);
        JSONObject metaInfo = new JSONObject((String) answer.value);
        assertEquals("com.elsavel.quanquan", metaInfo.getString("packageName"));
        assertEquals("1.4.7", metaInfo.getString("appVersion"));
    }

    @Test
    public void rpsdkStartResolvesTheVerificationCode() {
        Answer notPassed = new Answer();
        Answer systemError = new Answer();
        // A non-empty certificate id and an empty one each resolve with a different integer code
        // rather than rejecting.
        module(RPSDKBridgeModule.class).start("cert-1", notPassed);
        module(RPSDKBridgeModule.class).start("", systemError);
        assertEquals(2006, notPassed.value);
        assertEquals(1001, systemError.value);
    }

    @Test
    public void sandPayInvokesTheCallbackOfEachStatus() {
        List<String> results = new ArrayList<>();
        // Each run starts one payment for the same URL. The first lambda records success and the
        // second records error, each with its first argument.
        Runnable pay = () -> module(SandPayModule.class).goSandPay("https://cashier.example/pay?order=1",
                args -> results.add("success " + args[0]), args -> results.add("error " + args[0]));
        // No answer is scripted yet, so the first run ends in the error callback.
        pay.run();
        PayTypeSdk.getInstance().answerNextForTest("SUCCESS", "02010005");
        pay.run();
        // With FINISH scripted, the third run calls neither callback, so results holds only two
        // entries.
        PayTypeSdk.getInstance().answerNextForTest("FINISH", "02010005");
        pay.run();
        assertEquals(List.of("error order not paid", "success 02010005"), results);
    }
}
