package com.elsavel.quanquan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The host example: plays React Native for the app. Reads one call a line from the file that
 * -Dcalls names (examples/calls.txt by default), `Module.method [JSON arguments]`, and prints
 * what each call answers, the device events and the services that the app starts and stops.
 */
public class HostExample extends AppTest {
    /**
     * Running services keyed by class name, with one controller per class, kept until the service
     * stops itself.
     */
    private final Map<String, ServiceController<?>> services = new HashMap<>();

    @Test
    public void run() throws Exception {
        // Sends Android log output to the transcript as well.
        ShadowLog.stream = System.out;
        // Replaces AppTest's recording emitter, so events print in order with the calls that
        // caused them.
        reactContext.setJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class,
                (name, data) -> System.out.println("event " + name + " " + json(data)));
        // The whole script is read up front; a missing script fails the run with an IOException
        // before any call.
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls", "examples/calls.txt")))) {
            line = line.trim();
            // Blank lines and lines starting with # are skipped and print nothing.
            if (!line.isEmpty() && !line.startsWith("#")) {
                System.out.println("> " + line);
                call(line);
                // Services are settled after each call, so the next line sees them already created
                // or gone.
                runServices();
            }
        }
    }

    private void call(String line) throws Exception {
        // Splits at the first space only, so the JSON argument text may contain spaces. With no
        // space, the arguments default to an empty array.
        String[] parts = line.split(" ", 2);
        JSONArray args = new JSONArray(parts.length > 1 ? parts[1] : "[]");
        // The last dot separates module and method: A.b gives module A and method b. With no dot,
        // max turns -1 into 0, so the module name is empty and the whole text becomes the method
        // name.
        int dot = parts[0].lastIndexOf('.');
        String moduleName = parts[0].substring(0, Math.max(dot, 0));
        String methodName = parts[0].substring(dot + 1);
        // Matches the name each module reports to React Native, not its Java class name.
        NativeModule module = modules.stream().filter(m -> m.getName().equals(moduleName)).findFirst().orElse(null);
        if (module == null) {
            System.out.println("no module " + moduleName);
            return;
        }
        Method method = null;
        // getMethods lists public methods only, inherited ones included. Only methods marked
        // @ReactMethod count, and among same-named overloads the last one listed is kept.
        for (Method candidate : module.getClass().getMethods()) {
            if (candidate.getName().equals(methodName) && candidate.isAnnotationPresent(ReactMethod.class)) {
                method = candidate;
            }
        }
        if (method == null) {
            System.out.println("no method " + parts[0]);
            return;
        }
        Answer answer = null;
        List<Object> params = new ArrayList<>();
        int callbacks = 0;
        // Parameters are filled in declaration order; promises and callbacks consume no JSON
        // argument.
        for (Class<?> type : method.getParameterTypes()) {
            if (type == Promise.class) {
                // Each promise prints when it settles and still records its state for the check
                // after the call.
                answer = new Answer() {
                    @Override
                    public void resolve(Object value) {
                        System.out.println("resolve " + json(value));
                        super.resolve(value);
                    }

                    @Override
                    public void reject(String code, String message) {
                        System.out.println("reject " + code + " " + message);
                        super.reject(code, message);
                    }
                };
                params.add(answer);
            } else if (type == Callback.class) {
                // Callbacks are numbered from 1 in parameter order, so the transcript shows which
                // one fired. k is a fresh final copy that the lambda can capture.
                int k = ++callbacks;
                params.add((Callback) values -> System.out.println("callback " + k + " " + json(JavaOnlyArray.from(List.of(values)))));
            } else {
                // The JSON index is the parameter position minus the callbacks and promise seen so
                // far. For (String, Callback, int, Promise), the int sits at position 2, minus one
                // callback, so it reads args[1]. opt returns null past the end, so a short list
                // passes nulls.
                params.add(toParameter(fromJson(args.opt(params.size() - callbacks - (answer == null ? 0 : 1))), type));
            }
        }
        // Copied to an effectively final local so the lambda can capture it.
        Method target = method;
        inBackground(() -> {
            try {
                target.invoke(module, params.toArray());
            } catch (InvocationTargetException e) {
                // An exception thrown inside the module method arrives wrapped, so its cause is
                // what gets printed.
                System.out.println("throws " + e.getCause());
            } catch (ReflectiveOperationException | RuntimeException e) {
                // Reflection failures, such as an argument of the wrong type, are printed too, so
                // one bad line does not end the run.
                System.out.println("throws " + e);
            }
        });
        // Checked after the thread has ended and the main looper has drained, so a promise still
        // open here was not settled during the call.
        if (answer != null && !answer.settled) {
            System.out.println("no answer");
        }
    }

    /** A JSON value as React Native hands it to Java: numbers as doubles, maps and arrays read-only. */
    private static Object fromJson(Object value) throws Exception {
        // Objects become read-only maps whose values are converted recursively; key order follows
        // the HashMap, not the JSON text.
        if (value instanceof JSONObject) {
            Map<String, Object> map = new HashMap<>();
            for (Iterator<String> keys = ((JSONObject) value).keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, fromJson(((JSONObject) value).get(key)));
            }
            return JavaOnlyMap.from(map);
        }
        if (value instanceof JSONArray) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < ((JSONArray) value).length(); i++) {
                list.add(fromJson(((JSONArray) value).get(i)));
            }
            return JavaOnlyArray.from(list);
        }
        if (value instanceof Number) {
            // Every number becomes a double, as the bridge delivers it: 3 in the JSON arrives as
            // 3.0.
            return ((Number) value).doubleValue();
        }
        // JSON null becomes Java null; strings and booleans pass through unchanged.
        return value == JSONObject.NULL ? null : value;
    }

    private static Object toParameter(Object value, Class<?> type) {
        // Only int and Integer parameters are narrowed back, by truncation, so 2.9 becomes 2;
        // other parameter types receive the converted value as it is.
        if (value instanceof Double && (type == int.class || type == Integer.class)) {
            return ((Double) value).intValue();
        }
        return value;
    }

    /** Android's part: creates each service that the app started, and ends each that stopped itself. */
    private void runServices() throws Exception {
        // Drains every start Robolectric recorded, including starts made while creating a service
        // earlier in this same loop.
        for (Intent intent; (intent = shadowOf(application).getNextStartedService()) != null; ) {
            String name = intent.getComponent().getClassName();
            // A start for a class that is already running is consumed but not delivered again, so
            // only the first start reaches a running service.
            if (!services.containsKey(name)) {
                @SuppressWarnings("unchecked")
                Class<? extends Service> type = (Class<? extends Service>) Class.forName(name);
                // Creates the service and runs one start command with flags 0 and start id 1.
                ServiceController<?> controller = Robolectric.buildService(type, intent).create().startCommand(0, 1);
                services.put(name, controller);
                // A service that entered the foreground during create or its start command is
                // reported with its notification title and text.
                Notification notification = shadowOf(controller.get()).getLastForegroundNotification();
                if (notification != null) {
                    System.out.println("service " + type.getSimpleName() + " foreground \""
                            + notification.extras.getCharSequence(Notification.EXTRA_TITLE) + "\" \""
                            + notification.extras.getCharSequence(Notification.EXTRA_TEXT) + "\"");
                }
            }
        }
        for (Iterator<ServiceController<?>> it = services.values().iterator(); it.hasNext(); ) {
            ServiceController<?> controller = it.next();
            // Services that called stopSelf are destroyed and dropped from the map, so a later
            // start creates them anew.
            if (shadowOf(controller.get()).isStoppedBySelf()) {
                System.out.println("service " + controller.get().getClass().getSimpleName() + " stopped");
                controller.destroy();
                it.remove();
            }
        }
    }
}
