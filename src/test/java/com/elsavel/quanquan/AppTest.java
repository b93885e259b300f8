/*
 * Builds fresh app state before every test: startApp resolves the Robolectric application, resumes
 * a React context with a live activity, points the device event emitter at the events list and
 * fills modules from every package. Subclasses then find modules by class with module(), run calls
 * through inBackground so main-thread work can run, and compare answers with json(). Because the
 * lists are instance fields and startApp runs before each test, no events or modules carry over
 * between tests.
 */
package com.elsavel.quanquan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Plays React Native's part for the tests and the host example: starts the app with an activity
 * in front, makes its modules from MainApplication's packages and records the device events.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * One emitted device event: the event name and its payload, kept unconverted so tests can read
     * maps directly or render them with json.
     */
    protected record Event(String name, Object data) {
    }

    /** A promise as JavaScript sees it. */
    protected static class Answer implements Promise {
        /**
         * Volatile because a call run through inBackground settles it on another thread. Value and
         * code are written before it, so a reader who sees true also sees them.
         */
        public volatile boolean settled;
        public Object value;
        public String code;

        @Override
        public void resolve(Object value) {
            this.value = value;
            settled = true;
        }

        @Override
        public void reject(String code, String message) {
            this.code = code;
            this.value = message;
            settled = true;
        }
    }

    /**
     * Synchronized because modules can emit from the thread that inBackground starts while the
     * test thread reads the list.
     */
    protected final List<Event> events = Collections.synchronizedList(new ArrayList<>());
    protected MainApplication application;
    protected ReactApplicationContext reactContext;
    protected final List<NativeModule> modules = new ArrayList<>();

    @Before
    public void startApp() {
        application = (MainApplication) RuntimeEnvironment.getApplication();
        reactContext = new ReactApplicationContext(application);
        // Resuming with an activity that has been set up gives modules a current activity, as when
        // the app is in front.
        reactContext.onHostResume(Robolectric.buildActivity(Activity.class).setup().get());
        // Sends every emit from a module into the events list instead of to JavaScript.
        // HostExample later replaces this emitter with one that prints.
        reactContext.setJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class,
                (name, data) -> events.add(new Event(name, data)));
        // Modules are appended in package order, so the list mirrors getPackages.
        for (ReactPackage reactPackage : application.getPackages()) {
            modules.addAll(reactPackage.createNativeModules(reactContext));
        }
    }

    /**
     * Linear search by runtime type, where the first match wins. A missing module fails the test
     * with AssertionError instead of returning null.
     */
    protected <T> T module(Class<T> type) {
        for (NativeModule module : modules) {
            if (type.isInstance(module)) {
                return type.cast(module);
            }
        }
        throw new AssertionError("no module " + type);
    }

    /** Runs a call on a background thread, as React Native does, while the main looper runs. */
    protected static void inBackground(Runnable call) {
        Thread thread = new Thread(call);
        thread.start();
        try {
            // Idling the main looper between 10 ms joins lets work that the call posts to the main
            // thread run while the thread is still alive, so a call that waits on such work can
            // finish.
            while (thread.isAlive()) {
                shadowOf(Looper.getMainLooper()).idle();
                thread.join(10);
            }
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        // One more pass runs whatever the thread posted just before it ended.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** JSON text of a value handed to JavaScript. */
    protected static String json(Object value) {
        // Wrapping the value in a one-element array lets JSONArray encode any value, nulls and
        // strings included, and dropping the brackets leaves just that value: the string hi gives
        // ["hi"], then "hi".
        String text = new JSONArray(JavaOnlyArray.from(Collections.singletonList(value)).toArrayList()).toString();
        return text.substring(1, text.length() - 1);
    }
}
