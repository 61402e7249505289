/*
 * Robolectric tests for the UHF RFID plugin: method channel "com.yz.uhf" plus event channels
 * "com.yz.uhf/single_tag" and "com.yz.uhf/tags", backed by the static RFIDWithUHF.FIELD that each
 * test clears and fills with putTags. call returns the reply given before invokeNative returns,
 * and listen collects the events of one channel. Bulk reads deliver tags later, so waitFor idles
 * the main looper and sleeps until a condition holds. The tests cover the whole plugin on its own
 * engine, a bulk read stopped before it starts, and HandHeldHelper's tag slicing and hex decoding.
 */
package yz.yz_uhf;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.rscja.deviceapi.RFIDWithUHF;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodChannel;

@RunWith(RobolectricTestRunner.class)
public class YzUhfPluginTest {
    /**
     * Two 24-character EPCs that differ only in their last digit, so the order of delivery can be
     * checked.
     */
    public static final String A1 = "E2000000000000000000A001", A2 = "E2000000000000000000A002";

    /** Dart calls the native handler on com.yz.uhf; gives the reply, or "notImplemented". */
    public static Object call(BinaryMessenger dart, String method, Object args) {
        // A one-slot array lets the callbacks store the reply; it stays null if no reply arrives
        // before invokeNative returns, and a later reply overwrites an earlier one.
        Object[] out = new Object[1];
        dart.invokeNative("com.yz.uhf", method, args, new MethodChannel.Result() {
            public void success(Object r) { out[0] = r; }
            public void error(String c, String m, Object d) { out[0] = "error " + m; }
            public void notImplemented() { out[0] = "notImplemented"; }
        });
        return out[0];
    }

    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 500 rounds of idling and a 10 ms sleep, about 5 s; the last idle and the assert
        // make a condition still false after that fail the test.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(done.getAsBoolean());
    }

    private static List<Object> listen(BinaryMessenger dart, String channel) {
        // Synchronized, so waitFor's size checks see the adds safely whatever thread calls the
        // sink.
        List<Object> events = Collections.synchronizedList(new ArrayList<>());
        dart.listen(channel, null, new EventChannel.EventSink() {
            public void success(Object e) { events.add(e); }
            public void error(String c, String m, Object d) { events.add("error " + m); }
            public void endOfStream() { }
        });
        return events;
    }

    @Test
    public void pluginOnItsOwnEngineDrivesTheReader() throws Exception {
        RFIDWithUHF.FIELD.clear();
        RFIDWithUHF.putTags(A1, A2);
        FlutterEngine engine = new FlutterEngine(RuntimeEnvironment.getApplication());
        engine.getPlugins().add(new YzUhfPlugin());
        BinaryMessenger dart = engine.getDartExecutor();
        // init has to come first: the second test shows that RFIDReader.init registers the stream
        // handlers, and listen attaches to them.
        assertEquals(true, call(dart, "rfid#init", null));
        List<Object> single = listen(dart, "com.yz.uhf/single_tag");
        List<Object> tags = listen(dart, "com.yz.uhf/tags");

        call(dart, "rfid#single_tag_mode", null);
        // A single read sends A1 before call returns, so no wait is needed here.
        call(dart, "rfid#single_tag", null);
        assertEquals(Arrays.asList(A1), single);

        call(dart, "rfid#tags_mode", null);
        call(dart, "rfid#tags", null);
        // The bulk read delivers later, so the test waits for both tags; they arrive in field
        // order, A1 then A2.
        waitFor(() -> tags.size() == 2);
        assertEquals(Arrays.asList(A1, A2), tags);
        call(dart, "rfid#stop_read_tags", null);

        call(dart, "rfid#free_rfid", null);
        call(dart, "rfid#single_tag", null);
        // After free_rfid a single read still sends an event, the empty string, instead of
        // nothing.
        assertEquals(Arrays.asList(A1, ""), single);
        assertEquals("notImplemented", call(dart, "rfid#nope", null));
    }

    @Test
    public void bulkReadEndsOnAStopAskedBeforeItRunsAndSendsTagsOnTheMainThread() throws Exception {
        RFIDWithUHF.FIELD.clear();
        RFIDWithUHF.putTags(A1, A2);
        Map<String, EventChannel.StreamHandler> handlers = new HashMap<>();
        // This DartExecutor only records the stream handlers, so the test can call onListen itself
        // with a sink that checks the thread.
        DartExecutor messenger = new DartExecutor() {
            @Override
            public void setStreamHandler(String channel, EventChannel.StreamHandler handler) { handlers.put(channel, handler); }
        };
        RFIDReader reader = new RFIDReader();
        reader.init(messenger);
        List<Object> tags = Collections.synchronizedList(new ArrayList<>());
        handlers.get("com.yz.uhf/tags").onListen(null, new EventChannel.EventSink() {
            // A tag that arrives off the main thread is recorded with an "off main " prefix, so
            // the later equality check proves main-thread delivery.
            public void success(Object e) { tags.add(Looper.myLooper() == Looper.getMainLooper() ? e : "off main " + e); }
            public void error(String c, String m, Object d) { }
            public void endOfStream() { }
        });
        // the reader is held so that the queued read starts only after the stop
        synchronized (RFIDWithUHF.getInstance()) {
            reader.readTagsAction(null, messenger);
            reader.stopReadTags();
        }
        // 300 ms gives the queued read, which could only start once the lock was released, time to
        // run; the empty list shows that the earlier stop ended it.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.emptyList(), tags);

        // A read with no stop after it delivers both tags.
        reader.readTagsAction(null, messenger);
        waitFor(() -> tags.size() == 2);
        assertEquals(Arrays.asList(A1, A2), tags);
        reader.onDestroy();
    }

    @Test
    public void tagSlicingAndHexDecoding() {
        RFIDWithUHF r = RFIDWithUHF.getInstance();
        // single mode keeps the last 15 characters of the trimmed EPC; shorter or no data gives null
        TagInfoModel single = HandHeldHelper.toTagInfoFromSingleMode(r, 4, new String[]{" " + A1 + " ", "", ""});
        // Worked slice: trimmed A1 has 24 characters, and its last 15 are eleven zeros and A001;
        // the two empty fields after it are ignored.
        assertEquals("00000000000A001", single.getEpcData());
        assertEquals("00000000000A001", single.getShowTag());
        // This EPC has 12 characters, fewer than 15, so the result is null.
        assertNull(HandHeldHelper.toTagInfoFromSingleMode(r, 4, new String[]{"E2000000A001"}));
        assertNull(HandHeldHelper.toTagInfoFromSingleMode(r, 4, null));
        // mass mode takes the UII in the second field and drops its PC word
        assertEquals("00000000000A002",
                HandHeldHelper.toTagInfoFromMassMode(r, 4, new String[]{"", "3000" + A2, "-40", "1"}).getEpcData());
        // The mass-mode value above is also cut to its last 15 characters, eleven zeros and A002;
        // an array with one field has no second field, so the result is null.
        assertNull(HandHeldHelper.toTagInfoFromMassMode(r, 4, new String[]{"3000" + A2}));

        // The hex pairs 41, 42, 20 and 20 decode to "AB" and two spaces, and the spaces are
        // trimmed.
        assertEquals("AB", HandHeldHelper.toValdeRexId(4, "41422020"));
        assertEquals("", HandHeldHelper.toValdeRexId(4, ""));
        // Pairs ff and 10 give the signed bytes -1 and 16; the lone trailing "f" is dropped.
        assertArrayEquals(new byte[]{-1, 16}, HandHeldHelper.hexStringToByteArray("ff10f"));
        // A 28-character read gives back A1 without its trailing 0102, and a 4-character input
        // gives the empty string.
        assertEquals("E2000000000000000000A001", HandHeldHelper.getTIDFromReadTags(A1 + "0102"));
        assertEquals("", HandHeldHelper.getTIDFromReadTags("E200"));
    }
}
