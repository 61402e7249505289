/*
 * Drives ValderexFlutterPtsSreaderPlugin over its method channel against a TcpReaderDevice that
 * holds two tags in its field. Replies come back as comma-joined strings of method, outcome and
 * IP, and read events arrive as strings on the "/stream" event channel. Replies and events are
 * delivered on the main looper, so every wait goes through await(), which runs that looper while
 * polling. One test walks through connect, settings and reading; the other stops and restarts the
 * device to check how a lost reader is reported and retried.
 */
package com.example.valderex_flutter_pts_sreader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodChannel;
import reader.device.TcpReaderDevice;

@RunWith(RobolectricTestRunner.class)
public class ValderexFlutterPtsSreaderPluginTest {
    static final String CH = "valderex_flutter_pts_sreader";
    /**
     * These are the event strings the test expects for the two tags put in up().
     */
    static final String E2 = "1,A1B2C3D4E5F6071,1", NUM = "2,123,2";
    final TcpReaderDevice dev = new TcpReaderDevice(1, "SN-0001");
    final List<Object> replies = new ArrayList<>(), events = new ArrayList<>();
    DartExecutor dart;

    @Before
    public void up() throws Exception {
        // The util's singleton is static. Clearing it makes each test build a fresh one rather
        // than reuse the previous test's.
        ValderexSreaderUtil._instance = null;
        // Tags are put before start() so the first read already finds them.
        dev.putTag("E20000000A1B2C3D4E5F6071", 1);
        dev.putTag("000000000000000000000123", 2);
        dev.start();
        FlutterEngine engine = new FlutterEngine(RuntimeEnvironment.getApplication());
        engine.getPlugins().add(new ValderexFlutterPtsSreaderPlugin());
        dart = engine.getDartExecutor();
        dart.listen(CH + "/stream", null, new EventChannel.EventSink() {
            public void success(Object event) {
                events.add(event);
            }

            public void error(String code, String msg, Object details) {
            }

            public void endOfStream() {
            }
        });
    }

    @After
    public void down() {
        dev.stop();
    }

    /**
     * Polls every 20 ms, running due main-looper work each round. With ms = 5000 it gives up after
     * about five seconds, and the final assert then fails.
     */
    static void await(BooleanSupplier cond, long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (!cond.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(cond.getAsBoolean());
    }

    /**
     * An error records only its code, so the list gains one entry per answered call whatever the
     * outcome.
     */
    static MethodChannel.Result into(List<Object> to) {
        return new MethodChannel.Result() {
            public void success(Object r) {
                to.add(r);
            }

            public void error(String code, String msg, Object details) {
                to.add(code);
            }

            public void notImplemented() {
                to.add("notImplemented");
            }
        };
    }

    /**
     * Clears replies first so that get(0) is this call's reply, then waits up to eight seconds for
     * it.
     */
    Object call(String method, Object args) throws InterruptedException {
        replies.clear();
        dart.invokeNative(CH, method, args, into(replies));
        await(() -> !replies.isEmpty(), 8000);
        return replies.get(0);
    }

    static Map<String, Object> ip(String ip) {
        Map<String, Object> m = new HashMap<>();
        m.put("ip", ip);
        return m;
    }

    @Test
    public void channelDrivesReader() throws Exception {
        // a start that fails in its thread (no reader yet) is tried again later
        assertEquals("startRead,success,127.0.0.1", call("startRead", ip("127.0.0.1")));
        // The test expects connecting to this other address to fail.
        assertEquals("connect,failed,127.0.0.2", call("connect", ip("127.0.0.2")));
        assertEquals("connect,success,127.0.0.1", call("connect", ip("127.0.0.1")));
        StringBuilder powers = new StringBuilder();
        // Builds sixteen entries of 30, the power list expected at the end of the getSetting
        // reply.
        for (int i = 0; i < 16; i++) powers.append(",30");
        // a second call before the first is answered: each gets its own reply
        List<Object> first = new ArrayList<>();
        // Its reply goes into its own list, so it cannot be mistaken for the connect reply that
        // follows.
        dart.invokeNative(CH, "getSetting", ip("127.0.0.1"), into(first));
        assertEquals("connect,success,127.0.0.1", call("connect", ip("127.0.0.1")));
        await(() -> !first.isEmpty(), 5000);
        assertEquals("getSetting,success,4,-1,15,0,4,0,127.0.0.1" + powers + ",", first.get(0));
        Map<String, Object> set = ip("127.0.0.1");
        // power is sent as a string, while the two lists hold integers.
        set.put("power", "25");
        set.put("scanTime", 0);
        set.put("antList", new ArrayList<>(Arrays.asList(1, 2, 3, 4)));
        set.put("powerList", new ArrayList<>(Arrays.asList(25, 25, 25, 25)));
        assertEquals("setting,success,127.0.0.1", call("setting", set));
        // Only the first four entries take the new power; the fifth keeps 30.
        assertArrayEquals(new int[]{25, 25, 25, 25, 30}, Arrays.copyOf(dev.getPowers(), 5));

        assertEquals("startRead,success,127.0.0.1", call("startRead", ip("127.0.0.1")));
        await(() -> events.contains(E2) && events.contains(NUM), 5000);
        // getSetting stops reading; startRead starts it again
        assertTrue(call("getSetting", ip("127.0.0.1")).toString().startsWith("getSetting,success,4,"));
        // Cleared so the wait below needs an event from the restarted read, not one left over from
        // before.
        events.clear();
        assertEquals("startRead,success,127.0.0.1", call("startRead", ip("127.0.0.1")));
        await(() -> events.contains(E2), 5000);
        assertEquals("endRead,success,127.0.0.1", call("endRead", ip("127.0.0.1")));
        assertEquals("disConnect,success,127.0.0.1", call("disConnect", ip("127.0.0.1")));

        events.clear();
        assertEquals("connect,success,127.0.0.1", call("connectAndStart", ip("127.0.0.1")));
        await(() -> events.contains(E2), 5000);
        // connectAndStart answers once, with the connect reply, even though reading also starts.
        assertEquals(1, replies.size());
        assertEquals("disConnect,success,127.0.0.1", call("disConnect", ip("127.0.0.1")));
        assertEquals("notImplemented", call("other", null));
    }

    @Test
    public void lostReaderIsRetriedAfterTenSeconds() throws Exception {
        // The first round keeps the device down through the ten seconds; the second restarts it
        // first. Each round expects a different event string.
        for (boolean back : new boolean[]{false, true}) {
            assertEquals("connect,success,127.0.0.1", call("connectAndStart", ip("127.0.0.1")));
            await(() -> events.contains(E2), 5000);
            dev.stop();
            await(() -> events.contains("-1002,-1,-1"), 12000);
            if (back) dev.start();
            events.clear();
            // Moves the main looper's clock ten seconds ahead without real waiting; the expected
            // event is then awaited.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
            await(() -> events.contains(back ? "-1003,-1,-1" : "-1001,-1,-1"), 5000);
            // The device is restarted after the check so that the next round's connectAndStart can
            // succeed.
            if (!back) dev.start();
        }
        events.clear();
        // After the device comes back in the last round, reading resumes without a new startRead.
        await(() -> events.contains(E2), 5000);
        assertEquals("disConnect,success,127.0.0.1", call("disConnect", ip("127.0.0.1")));
    }
}
