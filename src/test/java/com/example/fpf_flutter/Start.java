/*
 * Runs the app's MainActivity under Robolectric and plays the Dart side by hand, one script line
 * at a time. A shared TcpReaderDevice is started before the activity is built and stopped after
 * input ends. A "tags" line puts the same EPC list into every reader, a "listen" line attaches a
 * printing event sink, and any other line of two or three words invokes a native method with
 * optional JSON arguments. After each line, settle() runs the main looper and prints new toasts
 * and started activities. A toast count is carried from call to call so each toast is reported
 * once.
 */
package com.example.fpf_flutter;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import com.example.bluetooth.uhf.BluetoothUhfReader;
import com.rscja.deviceapi.RFIDWithUHF;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import reader.device.TcpReaderDevice;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodChannel;

/**
 * The start: runs MainActivity under Robolectric and acts as the Dart side. Reads lines
 * "<channel> <method> [JSON arguments]", "listen <event channel>" and "tags <epc>,<epc>" from the
 * file named by -Dstart.file, or from standard input, and prints what comes back. Not part of the
 * test run; start.sh runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    /**
     * Runs the single test through JUnitCore and prints each failure's stack trace. The process
     * always exits with status 0, so a failed run shows only in the printed output.
     */
    public static void main(String[] args) {
        for (Failure failure : new JUnitCore().run(Start.class).getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(0);
    }

    /**
     * Static so that the static putTags can reach it. It listens from the start of run() until
     * input ends, and is not stopped if run() throws.
     */
    private static final TcpReaderDevice tcpReader = new TcpReaderDevice(1, "START0001");

    @Test
    public void run() throws Exception {
        tcpReader.start();
        Application app = RuntimeEnvironment.getApplication();
        // Reads the permission list from a throwaway MainActivity and grants it before the real
        // activity is built, so setup() finds those permissions already granted.
        shadowOf(app).grantPermissions(new MainActivity().appPermissions);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        DartExecutor dart = activity.getFlutterEngine().getDartExecutor();
        // Catches every call native code makes to Dart on any channel, prints it and answers
        // success(null), so native code waiting for a Dart reply gets one.
        dart.setDartHandler(DartExecutor.ANY_CHANNEL, (call, result) -> {
            System.out.println("native-to-Dart: " + call.method + " " + call.arguments);
            result.success(null);
        });
        // An empty or absent start.file property means the script is read from standard input.
        String file = System.getProperty("start.file", "");
        BufferedReader in = new BufferedReader(file.isEmpty()
                ? new InputStreamReader(System.in) : new FileReader(file));
        int toasts = 0;
        String line;
        while ((line = in.readLine()) != null) {
            line = line.trim();
            // Blank lines and lines starting with # are treated as comments and are not echoed.
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            // Splits into at most three parts so JSON arguments that contain spaces stay whole:
            // "ch m {\"a\": 1}" gives "ch", "m" and "{\"a\": 1}".
            String[] parts = line.split("\\s+", 3);
            if (parts[0].equals("tags")) {
                // A bare "tags" gives an empty list, which empties the handheld and TCP readers.
                String[] epcs = parts.length > 1 ? parts[1].split(",") : new String[0];
                putTags(epcs);
            } else if (parts[0].equals("listen") && parts.length > 1) {
                final String channel = parts[1];
                dart.listen(channel, null, new EventChannel.EventSink() {
                    @Override
                    public void success(Object event) {
                        System.out.println("event " + channel + ": " + event);
                    }

                    @Override
                    public void error(String code, String message, Object details) {
                        System.out.println("event error " + channel + ": " + code + " " + message);
                    }

                    @Override
                    public void endOfStream() {
                        System.out.println("event end " + channel);
                    }
                });
            } else if (parts.length > 1) {
                // A single word other than "tags", including "listen" with no channel, matches no
                // branch and only leads to settle(). JSON that does not parse throws out of run()
                // and ends the whole session; main then prints the trace.
                Object arguments = parts.length > 2 ? toDart(new JSONTokener(parts[2]).nextValue()) : null;
                final String call = parts[0] + " " + parts[1];
                dart.invokeNative(parts[0], parts[1], arguments, new MethodChannel.Result() {
                    @Override
                    public void success(Object result) {
                        System.out.println("reply " + call + ": " + result);
                    }

                    @Override
                    public void error(String code, String message, Object details) {
                        System.out.println("reply " + call + ": error " + code + " " + message);
                    }

                    @Override
                    public void notImplemented() {
                        System.out.println("reply " + call + ": notImplemented");
                    }
                });
            }
            // Runs after every line, so replies and events posted to the main looper are printed
            // before the next line is read.
            toasts = settle(app, toasts);
        }
        settle(app, toasts);
        tcpReader.stop();
    }

    /** Lets background work and the main looper run for a second, printing toasts and started activities. */
    private int settle(Application app, int toasts) {
        // Fifty rounds of 20 ms of looper time plus 20 ms of real sleep move the looper clock one
        // second and give background threads about one second of wall time. An interrupt ends the
        // rounds early.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                break;
            }
            List<Toast> shown = shadowOf(app).getShownToasts();
            // toasts counts the toasts already printed, so only toasts shown since the last round
            // are printed.
            for (; toasts < shown.size(); toasts++) {
                System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
            }
            Intent started;
            // Drains the queue of started activities so each start is printed once.
            while ((started = shadowOf(app).getNextStartedActivity()) != null) {
                System.out.println("activity started: " + started.getComponent().getClassName()
                        + " " + started.getExtras());
            }
        }
        return toasts;
    }

    /** Puts the tags in the field of the handheld, the Bluetooth and the TCP reader stand-ins. */
    private static void putTags(String[] epcs) {
        // The handheld field and the TCP reader are both cleared first, so on those two a tags
        // line replaces the previous set. Each TCP tag is put with a second argument of 1.
        RFIDWithUHF.FIELD.clear();
        RFIDWithUHF.putTags(epcs);
        BluetoothUhfReader.setTagsInField(Arrays.asList(epcs));
        tcpReader.clearTags();
        for (String epc : epcs) {
            tcpReader.putTag(epc, 1);
        }
    }

    /** JSON as Flutter's standard codec gives it: HashMap, ArrayList, Integer, Long, Double, String, Boolean. */
    private static Object toDart(Object json) throws Exception {
        // Recurses through objects and arrays. For example, {"a":[1,null]} becomes a HashMap whose
        // "a" entry is an ArrayList holding 1 and null. Other values are returned as the tokener
        // produced them.
        if (json instanceof JSONObject) {
            JSONObject object = (JSONObject) json;
            Map<String, Object> map = new HashMap<>();
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, toDart(object.get(key)));
            }
            return map;
        } else if (json instanceof JSONArray) {
            JSONArray array = (JSONArray) json;
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(toDart(array.get(i)));
            }
            return list;
        } else if (json == JSONObject.NULL) {
            // JSONObject.NULL is a sentinel object rather than null, so it is matched by identity
            // and turned into a Java null.
            return null;
        }
        return json;
    }
}
