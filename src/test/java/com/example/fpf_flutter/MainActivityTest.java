/*
 * Robolectric tests that drive MainActivity through its Flutter engine. The test sends method
 * calls on com.yz.uhf and records every call the activity makes back on com.yz.uhf/callback. The
 * reader is the test's RFIDWithUHF, whose FIELD list holds the tags in range. YzUhfPluginTest
 * supplies tags A1 and A2, the call helper, and waitFor, which is used wherever a callback arrives
 * after the call that caused it. The tests cover plugin registration and the permission prompt,
 * single and continuous reads with duplicate filtering, power limits and failed reads, and the
 * scan key, back key and lifecycle.
 */
package com.example.fpf_flutter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static yz.yz_uhf.YzUhfPluginTest.A1;
import static yz.yz_uhf.YzUhfPluginTest.A2;
import static yz.yz_uhf.YzUhfPluginTest.waitFor;

import android.content.pm.PackageManager;
import android.media.SoundPool;
import android.view.KeyEvent;

import com.rscja.deviceapi.RFIDWithUHF;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.PluginRegistry;
import io.flutter.plugin.common.BinaryMessenger;
import yz.yz_loading.YzLoadingPlugin;
import yz.yz_uhf.YzUhfPlugin;
import yz.yz_uhf.YzUhfPluginTest;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The JSON the first tag read is expected to arrive as; TAG2 is the same text with A002.
     */
    private static final String TAG1 = "{\"epcData\":\"00000000000A001\",\"showTag\":\"00000000000A001\",\"tagType\":0}";
    private static final String TAG2 = TAG1.replace("A001", "A002");
    /**
     * The trailing space is there because calls stores method, a space and the arguments, and the
     * finish callback's arguments print as empty.
     */
    private static final String FINISH = "rfid#read_single_tag_finish ";
    /**
     * Written by the Dart-side handler and polled by waitFor, so it is a synchronized list; count
     * copies it first so it counts a snapshot.
     */
    private final List<String> calls = Collections.synchronizedList(new ArrayList<>());
    private ActivityController<MainActivity> controller;
    private BinaryMessenger dart;

    /**
     * Permissions are granted before setup, so onCreate finds them and asks for none. The field is
     * reset to A1 then A2 so reads are predictable.
     */
    private MainActivity start(boolean granted) {
        if (granted) {
            // This MainActivity is only constructed to read its appPermissions; it is never
            // started.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(new MainActivity().appPermissions);
        }
        RFIDWithUHF.FIELD.clear();
        RFIDWithUHF.putTags(A1, A2);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        dart = controller.get().getFlutterEngine().getDartExecutor();
        // Acts as Dart on the callback channel: each call is logged as "method arguments" and gets
        // no reply.
        dart.setDartHandler("com.yz.uhf/callback", (c, r) -> calls.add(c.method + " " + c.arguments));
        return controller.get();
    }

    private Object call(String method, Object args) {
        return YzUhfPluginTest.call(dart, method, args);
    }

    /**
     * Sends Flutter's already-read tag list as JSON text, then waits for "rfid#init_callback
     * true", which later reads depend on.
     */
    private void init(String readTags) throws Exception {
        HashMap<String, Object> args = new HashMap<>();
        args.put("KEY_READED_TAG_LIST", readTags);
        call("rfid#init", args);
        waitFor(() -> calls.contains("rfid#init_callback true"));
    }

    private int count(String call) {
        return Collections.frequency(new ArrayList<>(calls), call);
    }

    /**
     * Counts finish callbacks before calling, so a finish left over from an earlier read is not
     * taken for this one.
     */
    private void readSingle() throws Exception {
        int n = count(FINISH);
        call("rfid#single_tag", null);
        waitFor(() -> count(FINISH) == n + 1);
    }

    @After
    public void tearDown() {
        // Pausing, stopping and destroying after every test keeps one test's reader state from
        // carrying into the next.
        controller.pause().stop().destroy();
    }

    @Test
    public void startRegistersPluginsAndAsksForPermissions() {
        MainActivity a = start(false);
        PluginRegistry plugins = a.getFlutterEngine().getPlugins();
        for (Class<?> c : new Class<?>[]{YzUhfPlugin.class, YzLoadingPlugin.class,
                com.valderex.valderex_qrcode.ValderexQrcodePlugin.class,
                com.valderex.valderex_pud_bluetooth_uhf.ValderexPudBluetoothUhfPlugin.class,
                com.example.valderex_flutter_pts_sreader.ValderexFlutterPtsSreaderPlugin.class,
                com.example.valderex_flutter_applet_plugin.ValderexFlutterAppletPlugin.class,
                com.example.yingzi_flutter_ddlogin.YingziFlutterDdloginPlugin.class}) {
            // has() takes a FlutterPlugin class, hence asSubclass; the message names any plugin
            // that is missing.
            assertTrue(c.getName(), plugins.has(c.asSubclass(FlutterPlugin.class)));
        }
        // the activity's handler, not the plugin's own, answers on com.yz.uhf
        assertEquals(false, call("rfid#is_hand_held", null));

        // Started without grants, so onCreate must have asked for all appPermissions under
        // REQUEST_APP_PERMISSIONS.
        PermissionsRequest asked = shadowOf(a).getLastRequestedPermission();
        assertEquals(MainActivity.REQUEST_APP_PERMISSIONS, asked.requestCode);
        assertArrayEquals(a.appPermissions, asked.requestedPermissions);
        // A new int[] is all zeros, which equals PERMISSION_GRANTED, so everything counts as
        // granted: no new request, and the activity stays open.
        int[] results = new int[a.appPermissions.length];
        a.onRequestPermissionsResult(MainActivity.REQUEST_APP_PERMISSIONS, a.appPermissions, results);
        assertSame(asked, shadowOf(a).getLastRequestedPermission());
        assertFalse(a.isFinishing());

        // Denying only the last permission is enough for the activity to ask again, show its toast
        // and finish.
        results[results.length - 1] = PackageManager.PERMISSION_DENIED;
        a.onRequestPermissionsResult(MainActivity.REQUEST_APP_PERMISSIONS, a.appPermissions, results);
        assertNotSame(asked, shadowOf(a).getLastRequestedPermission());
        assertEquals("需要您同意相关权限才能正常使用", ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
    }

    @Test
    public void handheldReadsOverTheChannel() throws Exception {
        MainActivity a = start(true);
        assertNull(shadowOf(a).getLastRequestedPermission());
        // Before rfid#init a read produces no callback at all, even after the main looper has run
        // everything queued.
        call("rfid#single_tag", null);
        shadowOf(a.getMainLooper()).idle();
        assertTrue(calls.isEmpty());
        assertEquals("notImplemented", call("rfid#nope", null));

        init("[]");
        readSingle();
        // The tag must be reported before the finish callback of the same read.
        assertTrue(calls.indexOf("rfid#receive_single_tag " + TAG1) < calls.indexOf(FINISH));
        SoundPool sounds = ReflectionHelpers.getField(a, "soundPool");
        assertTrue(shadowOf(sounds).wasResourcePlayed(R.raw.barcodebeep));

        // 30 is passed as the power for tags mode; continuous reading runs until
        // rfid#stop_read_tags.
        call("rfid#tags_mode", 30);
        call("rfid#tags", null);
        waitFor(() -> calls.contains("rfid#receive_tags " + TAG2));
        call("rfid#stop_read_tags", null);
        // A1 was already read singly, so continuous reading reports only A2 until the read list is
        // cleared.
        assertEquals(0, count("rfid#receive_tags " + TAG1));
        call("rfid#clear_readed_tags", null);
        call("rfid#tags", null);
        // After clearing, A1 is reported once and A2 for the second time overall.
        waitFor(() -> count("rfid#receive_tags " + TAG1) == 1 && count("rfid#receive_tags " + TAG2) == 2);
        call("rfid#stop_read_tags", null);
        synchronized (RFIDWithUHF.getInstance()) { // the stop comes before the queued read starts
            call("rfid#tags", null);
            call("rfid#stop_read_tags", null);
        }
        // A single read after the stray start and stop shows the reader still works.
        readSingle();
        assertEquals(true, call("rfid#stop_read_rfid", null));
        assertEquals(true, call("rfid#free_rfid", null));
        // free_rfid leaves the reader's power at -1, the same value seen after the app stops.
        assertEquals(-1, RFIDWithUHF.getInstance().getPower());

        calls.clear();
        // Initialising again after free must give a working reader.
        init("[]");
        readSingle();
        assertTrue(calls.contains("rfid#receive_single_tag " + TAG1));
    }

    @Test
    public void powerBoundsRepeatsAndFailedReads() throws Exception {
        MainActivity a = start(true);
        // Flutter's read list already holds TAG2, so A2 counts as read from the start.
        init("[" + TAG2 + "]");
        RFIDWithUHF reader = RFIDWithUHF.getInstance();
        call("rfid#tags_mode", 45);
        // 45 is above the allowed range and ends up as 30.
        waitFor(() -> reader.getPower() == 30);
        call("rfid#single_tag_mode", 20);
        waitFor(() -> reader.getPower() == 20);
        // 0 is refused as well; the power stays at 20, which is checked after the next read.
        call("rfid#single_tag_mode", 0);

        // With A1 removed, A2 is the only tag in the field.
        RFIDWithUHF.FIELD.remove(0);
        readSingle(); // A2 came in Flutter's list
        assertEquals(20, reader.getPower());
        assertEquals("重复耳标", ShadowToast.getTextOfLatestToast());
        SoundPool sounds = ReflectionHelpers.getField(a, "soundPool");
        assertTrue(shadowOf(sounds).wasResourcePlayed(R.raw.serror));
        // Removing TAG2 from the read list lets A2 be reported again.
        call("rfid#remove_tag", TAG2);
        readSingle();
        assertTrue(calls.contains("rfid#receive_single_tag " + TAG2));

        // An empty field gives the failure toast and no further report.
        RFIDWithUHF.FIELD.clear();
        readSingle();
        assertEquals("读取耳标失败，请靠近耳标！", ShadowToast.getTextOfLatestToast());
        assertEquals(1, count("rfid#receive_single_tag " + TAG2));
    }

    @Test
    public void scanKeyBackKeyAndLifecycle() throws Exception {
        MainActivity a = start(true);
        init("[]");
        // A key-up with code 280 makes the activity send rfid#click_read_btn to Dart.
        a.onKeyUp(280, new KeyEvent(KeyEvent.ACTION_UP, 280));
        assertTrue(calls.contains("rfid#click_read_btn "));

        dart.invokeNative("com.yz.loading", "showLoading", new HashMap<>(), null);
        assertTrue(YzLoadingPlugin.getInstance().isShowing(a));
        // Back is consumed while loading shows, and dismisses the loading instead of leaving.
        assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(YzLoadingPlugin.getInstance().isShowing(a));

        // Stopping the app notifies Dart with rfid#app_stop and frees the reader. Starting again
        // runs init on its own, without a call from Dart.
        controller.pause().stop();
        assertTrue(calls.contains("rfid#app_stop "));
        assertEquals(-1, RFIDWithUHF.getInstance().getPower());
        calls.clear();
        controller.start().resume();
        waitFor(() -> calls.contains("rfid#init_callback true"));
    }
}
