/*
 * Drives the plugin through its Flutter method channel under Robolectric, with BluetoothUhfReader
 * given two tags in the field and a battery level of 57 before each test. call gathers every reply
 * a method gives, and whatever the plugin pushes to Dart on the callback channel lands in toDart
 * as "method:arguments". The tests follow the order init, scan, connect, then reading, and
 * tearDown disconnects and clears data so the connection and the record of already reported tags
 * don't carry into the next test.
 */
package com.valderex.valderex_pud_bluetooth_uhf;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;

import com.example.bluetooth.uhf.BluetoothUhfReader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodChannel;

@RunWith(RobolectricTestRunner.class)
public class ValderexPudBluetoothUhfPluginTest {
    /**
     * The device address used for discovery, connect and disConnect; replies echo it back.
     */
    static final String ADDR = "00:11:22:33:AA:BB";
    DartExecutor dart;
    BluetoothAdapter adapter;
    /**
     * Filled by the callback handler as the plugin pushes to Dart; tests read it after idling the
     * main looper.
     */
    final List<String> toDart = new ArrayList<>();

    @Before
    public void setUp() {
        FlutterEngine engine = new FlutterEngine(RuntimeEnvironment.getApplication());
        engine.getPlugins().add(new ValderexPudBluetoothUhfPlugin());
        dart = engine.getDartExecutor();
        // Records each push, for example "readTags:E2001" or "scanDevice:UHF-1,<address>".
        dart.setDartHandler("valderex_pud_bluetooth_uhf.callback", (c, r) -> toDart.add(c.method + ":" + c.arguments));
        adapter = BluetoothAdapter.getDefaultAdapter();
        // Static reader setup: these EPCs are what inventory reports, and 57 is what getBattery
        // replies with.
        BluetoothUhfReader.setTagsInField(Arrays.asList("E2001", "E2002"));
        BluetoothUhfReader.setBattery(57);
    }

    @After
    public void tearDown() {
        // Runs after every test, pass or fail, disconnecting first and then clearing the
        // reported-tags record.
        call("disConnect", map("address", ADDR));
        call("clearData", null);
    }

    static HashMap<String, Object> map(String k, Object v) {
        HashMap<String, Object> m = new HashMap<>();
        m.put(k, v);
        return m;
    }

    /** Every reply the call gets, in order. */
    List<Object> call(String method, Object args) {
        // A list rather than a single value, so a method that replies twice, or not at all, shows
        // up in assertReply.
        List<Object> replies = new ArrayList<>();
        dart.invokeNative("valderex_pud_bluetooth_uhf", method, args, new MethodChannel.Result() {
            public void success(Object o) { replies.add(o); }
            public void error(String c, String m, Object d) { replies.add("error " + c); }
            public void notImplemented() { replies.add("notImplemented"); }
        });
        return replies;
    }

    /**
     * Passes only when the method replied exactly once with the expected value; the method name is
     * the failure message.
     */
    void assertReply(Object expected, String method, Object args) {
        assertEquals(method, Arrays.asList(expected), call(method, args));
    }

    void waitFor(String... calls) throws InterruptedException {
        // Polls up to 250 times at 20 ms, about 5 seconds, idling the main looper each round so
        // callbacks posted there reach toDart; the final assert prints everything received.
        for (int i = 0; i < 250 && !toDart.containsAll(Arrays.asList(calls)); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(toDart.toString(), toDart.containsAll(Arrays.asList(calls)));
    }

    @Test
    public void scanConnectAndReadThroughChannel() throws Exception {
        shadowOf(adapter).setEnabled(true);
        assertReply("init,success", "init", null);
        assertReply(true, "isBluetoothOpen", null);
        assertReply("scan,success", "scan", map("needTips", "true"));
        assertTrue(adapter.isDiscovering());
        BluetoothDevice device = adapter.getRemoteDevice(ADDR);
        shadowOf(device).setName("UHF-1");
        // Sends the discovery broadcast that the plugin's receiver turns into a scanDevice push
        // once the looper is idled.
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("scanDevice:UHF-1," + ADDR), toDart);

        assertReply("connect,success," + ADDR, "connect", map("address", ADDR));
        assertReply("isConnect,true," + ADDR, "isConnect", null);
        assertReply("reName,success,Gate 2", "reName", map("newName", "Gate 2"));
        assertEquals("Gate 2", BluetoothUhfReader.getInstance().getName());
        assertReply("getBattery,success,57", "getBattery", null);

        assertReply("readTags,success", "readTags", null);
        waitFor("readTags:E2001", "readTags:E2002");
        // Gives the running inventory time to see the same tags again; the count of 3 is one
        // scanDevice plus one readTags per EPC, so repeats were not pushed.
        Thread.sleep(200);
        assertReply("stop,success", "stop", null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("each EPC once", 3, toDart.size());
        // readSingleTag replies with the EPC itself instead of a status string.
        assertReply("E2001", "readSingleTag", null);
        assertReply("setMode,success", "setMode", map("mode", 1));
        // Mode 1 sets isSingle on the scan utility, which decides what the trigger key does.
        assertTrue(YZDeviceScanUtil.getYzDeviceScanUtil(ValderexPudBluetoothUhfPlugin.context).isSingle);
        assertReply("notImplemented", "nope", null);
        assertReply("disConnect,success," + ADDR, "disConnect", map("address", ADDR));
        assertReply("isConnect,false", "isConnect", null);
    }

    @Test
    public void failuresWhileOffOrNotConnected() {
        shadowOf(adapter).setEnabled(false);
        assertReply(false, "isBluetoothOpen", null);
        // With Bluetooth off scan fails; needTips "false" shows no toast, "true" shows one.
        assertReply("scan,failed", "scan", map("needTips", "false"));
        assertNull(ShadowToast.getLatestToast());
        assertReply("scan,failed", "scan", map("needTips", "true"));
        assertNotNull(ShadowToast.getTextOfLatestToast());
        assertReply("connect,failed," + ADDR, "connect", map("address", ADDR));
        for (String m : new String[]{"readTags", "readSingleTag"}) {
            assertReply(m + ",failed", m, null);
        }
        assertReply("reName,failed", "reName", map("newName", "x"));
        assertReply("getBattery,failed", "getBattery", null);

        // After openBluetooth the adapter is on; a bad address fails with that address echoed,
        // while ADDR connects.
        assertReply("openBluetooth,success", "openBluetooth", null);
        assertTrue(adapter.isEnabled());
        assertReply("connect,failed,nope", "connect", map("address", "nope"));
        assertReply("connect,success," + ADDR, "connect", map("address", ADDR));
        // With no tags in the field readSingleTag fails instead of replying with an EPC.
        BluetoothUhfReader.setTagsInField(new ArrayList<>());
        assertReply("readSingleTag,failed", "readSingleTag", null);

        // When Bluetooth is unsupported openBluetooth fails.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        assertReply("openBluetooth,failed", "openBluetooth", null);
    }

    @Test
    public void triggerKeyAndRepeatRules() throws Exception {
        shadowOf(adapter).setEnabled(true);
        call("init", null);
        call("connect", map("address", ADDR));
        BluetoothUhfReader reader = BluetoothUhfReader.getInstance();
        call("setMode", map("mode", 1));
        // In mode 1 the trigger key reads one tag; in mode 0 it starts inventory and the next
        // press stops it.
        reader.pressKey();
        waitFor("readSingleTag:E2001");

        call("setMode", map("mode", 0));
        reader.pressKey();
        waitFor("readTags:E2001", "readTags:E2002");
        reader.pressKey();
        assertFalse(reader.isInventorying());

        // Tags already reported are not pushed again by readTags, readSingleTag still replies with
        // the EPC directly, and readSingleTag leaves no inventory running; only after clearData
        // are both EPCs pushed again.
        toDart.clear();
        assertReply("readTags,success", "readTags", null);
        Thread.sleep(200);
        assertReply("E2001", "readSingleTag", null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("no repeat before clearData", new ArrayList<>(), toDart);
        assertFalse(reader.isInventorying());
        assertReply("clearData,success", "clearData", null);
        call("readTags", null);
        waitFor("readTags:E2001", "readTags:E2002");
    }
}
