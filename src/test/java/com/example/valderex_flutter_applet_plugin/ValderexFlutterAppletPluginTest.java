/*
 * Exercises ValderexFlutterAppletPlugin through its method channel and event channel on a
 * FlutterEngine that runs no Dart code, reading each reply as a short string from call(). setUp
 * listens on the event channel before sending init, so every event the plugin emits lands in
 * events in order. The tests build a .wgt zip holding only manifest.json, release it to the run
 * path and open the applet. They then query the applet, exchange events with it through
 * DCUniMPSDK, click its menu and capsule, and close it. The last test opens a Flutter page on an
 * engine from initSecondEngine and checks the engine swap when that page is destroyed.
 */
package com.example.valderex_flutter_applet_plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import io.dcloud.feature.sdk.DCUniMPSDK;
import io.dcloud.feature.unimp.DCUniMPJSCallback;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.FlutterEngineCache;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodChannel;

@RunWith(RobolectricTestRunner.class)
public class ValderexFlutterAppletPluginTest {
    private static final String CHANNEL = "com.valderex.method/valderex_flutter_applet_plugin";
    private static final String A1 = "__UNI__A1";
    /**
     * Each event is cast to a map. In the asserts, type 1 events carry "appId", while types 2 to 4
     * carry "appid" in lower case.
     */
    private final List<Map<String, Object>> events = new ArrayList<>();
    private Application app;
    private DartExecutor dart;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        FlutterEngine engine = new FlutterEngine(app);
        engine.getPlugins().add(new ValderexFlutterAppletPlugin());
        dart = engine.getDartExecutor();
        dart.listen("com.valderex.event/valderex_flutter_applet_plugin", null, new EventChannel.EventSink() {
            public void success(Object event) { events.add((Map<String, Object>) event); }
            public void error(String code, String message, Object details) { }
            public void endOfStream() { }
        });
        // Every test starts from this init. The single sheetItems entry later supplies the menu
        // item's title and id.
        Map<String, Object> init = map("sheetItems", map("关于", "about"), "menuFontSize", 14,
                "menuFontColor", "#000000", "capsule", true, "enableBackground", false, "isFromRecents", false);
        // A successful reply of null reads as "ok:null".
        assertEquals("ok:null", call("init", init));
    }

    /**
     * Takes alternating keys and values: map("a", 1, "b", 2) gives {a=1, b=2}. An odd count throws
     * on kv[i + 1], and a key that is not a String throws ClassCastException.
     */
    private static HashMap<String, Object> map(Object... kv) {
        HashMap<String, Object> m = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private String call(String method, Object args) {
        // Uses an array so the anonymous Result can write the reply. "none" is returned when no
        // reply arrived before invokeNative returned.
        String[] out = {"none"};
        dart.invokeNative(CHANNEL, method, args, new MethodChannel.Result() {
            // A success of an empty string gives "ok:", which the tests read as no active applet.
            // An error keeps only its message.
            public void success(Object r) { out[0] = "ok:" + r; }
            public void error(String code, String message, Object details) { out[0] = "error:" + message; }
            public void notImplemented() { out[0] = "notImplemented"; }
        });
        return out[0];
    }

    private String wgt(String content) throws Exception {
        // Each call makes a new temporary file in the app's cache directory, so several packages
        // can exist at once.
        File f = File.createTempFile("app", ".wgt", app.getCacheDir());
        // Closing the stream in try-with-resources writes the zip's central directory; without it
        // the file could not be read back as a zip.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(f))) {
            zip.putNextEntry(new ZipEntry("manifest.json"));
            zip.write(content.getBytes(StandardCharsets.UTF_8));
        }
        return f.getPath();
    }

    /** Returns the intent that starts the uni-app runtime's activity for the applet. */
    private Intent releaseAndOpen(String path) throws Exception {
        // The version code is a string here, and getUniMPVersionInfoWithAppid later returns it as
        // "101".
        String manifest = "{\"id\":\"" + A1 + "\",\"version\":{\"name\":\"1.0.1\",\"code\":\"101\"}}";
        assertEquals("ok:true", call("releaseAppResourceToRunPathWithAppid", map("appId", A1, "wgtPath", wgt(manifest))));
        assertEquals("ok:true", call("openUniMP", map("appId", A1, "redirectPath", path, "arguments", map("k", 1))));
        // The start intent is returned so the caller can build the runtime activity from it or
        // ignore it.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(io.dcloud.MainActivity.class.getName(), started.getComponent().getClassName());
        return started;
    }

    @Test
    public void appletChannelCallsEventsAndClicks() throws Exception {
        assertEquals("ok:Android 15", call("getPlatformVersion", null));
        Intent start = releaseAndOpen("pages/a");
        // The uni-app start runs in the runtime's activity that opening the applet started.
        io.dcloud.MainActivity runtime = Robolectric.buildActivity(io.dcloud.MainActivity.class, start).setup().get();
        assertEquals("Main_Path_" + A1, runtime.path);
        assertEquals("ok:true", call("isExistsApp", map("appId", A1)));
        assertEquals("ok:" + A1, call("getActiveUniMPAppid", null));
        assertEquals("ok:pages/a", call("getCurrentPageUrl", map("appId", A1)));
        // The method name serves as the assertion message, so a failure names the call. These
        // three calls are sent with no arguments.
        for (String m : new String[]{"isRuning", "showWithCompletion", "hideWithCompletion"}) {
            assertEquals(m, "ok:true", call(m, null));
        }
        assertEquals("ok:{code=101, name=1.0.1}", call("getUniMPVersionInfoWithAppid", map("appId", A1)));
        String base = call("getAppRunPathWithAppid", map("appId", A1)).substring(3);
        assertTrue(new File(base, A1 + "/www/manifest.json").isFile());

        DCUniMPSDK sdk = DCUniMPSDK.getInstance();
        // The data map reaches the applet as the JSON text {"x":1}, recorded after the event name
        // and a colon.
        call("sendUniMPEvent", map("event", "e", "data", map("x", 1)));
        assertEquals(Collections.singletonList("e:{\"x\":1}"), sdk.getRunningUniMP(A1).getReceivedEvents());

        // An applet event reaches Dart; Dart's answer goes back to the applet once, without hashCode.
        assertEquals("ok:null", call("setOnUniMPEventCallBack", null));
        // The returned callback collects what the plugin sends back to the applet. The JSON data
        // reaches Dart as a map holding the double 1.5 and a list holding 2.5.
        DCUniMPJSCallback js = sdk.fireUniMPEvent(A1, "ask", "{\"funType\":\"f\",\"n\":1.5,\"l\":[2.5]}");
        Map<String, Object> ev = events.get(0);
        assertEquals(1, ev.get("type"));
        assertEquals(A1, ev.get("appId"));
        assertEquals("ask", ev.get("event"));
        assertEquals(1.5, ((Map) ev.get("data")).get("n"));
        assertEquals(Collections.singletonList(2.5), ((Map) ev.get("data")).get("l"));
        // Dart answers by echoing the event's hashCode, which ties the answer to the waiting
        // applet callback.
        Map<String, Object> answer = map("hashCode", ev.get("hashCode"), "event", "ask", "data", map("ok", true));
        call("nativeCallback", answer);
        // A second answer with the same hashCode is dropped, so the applet receives only the
        // first.
        call("nativeCallback", map("hashCode", ev.get("hashCode"), "event", "ask", "data", map("ok", false)));
        assertEquals(1, js.getAnswers().size());
        JSONObject sent = (JSONObject) js.getAnswers().get(0);
        assertFalse(sent.has("hashCode"));
        assertTrue(sent.getJSONObject("data").getBoolean("ok"));

        // Menu item (title from sheetItems' key, id from its value) and capsule clicks, then a
        // reopened applet is still the running one and closes.
        sdk.clickMenuItem(A1, 0);
        // Item 0 is the single sheetItems entry, whose value "about" comes back as the event id.
        sdk.clickCapsuleMenu(A1);
        assertEquals(map("type", 2, "appid", A1, "id", "about"), events.get(1));
        assertEquals(map("type", 3, "appid", A1), events.get(2));
        // Reopening the applet that is already running still replies true and leaves it running.
        assertEquals("ok:true", call("openUniMP", map("appId", A1, "redirectPath", "", "arguments", map())));
        assertEquals("ok:true", call("isRuning", map("appId", A1)));
        // Closing emits a type 4 event and clears the active applet id.
        assertEquals("ok:true", call("closeUniMP", map("appId", A1)));
        assertEquals(map("type", 4, "appid", A1), events.get(3));
        assertEquals("ok:", call("getActiveUniMPAppid", null));
        assertEquals("notImplemented", call("noSuchMethod", null));
    }

    @Test
    public void releaseAndOpenFailures() throws Exception {
        // The path is never created, so the release reads a file that does not exist.
        String missing = new File(app.getCacheDir(), "none.wgt").getPath();
        File notZip = File.createTempFile("bad", ".wgt", app.getCacheDir());
        // Plain text under a .wgt name, so the release fails on the zip format rather than on a
        // missing file.
        java.nio.file.Files.write(notZip.toPath(), "plain text".getBytes());
        assertEquals("ok:false", call("releaseAppResourceToRunPathWithAppid", map("appId", "__UNI__B2", "wgtPath", missing)));
        assertEquals("ok:false", call("releaseAppResourceToRunPathWithAppid", map("appId", "__UNI__B2", "wgtPath", notZip.getPath())));
        // The failed releases leave nothing behind, so the applet is unknown and cannot be opened;
        // an empty id is refused as well.
        assertEquals("ok:false", call("isExistsApp", map("appId", "__UNI__B2")));
        assertEquals("ok:false", call("isExistsApp", map("appId", "")));
        assertEquals("ok:false", call("openUniMP", map("appId", "__UNI__B2", "redirectPath", "", "arguments", map())));
        assertEquals("ok:false", call("openUniMP", map("appId", "", "redirectPath", "p", "arguments", map())));
        // Version info for an unknown applet is null, and its page URL is an empty string rather
        // than null.
        assertEquals("ok:null", call("getUniMPVersionInfoWithAppid", map("appId", "__UNI__B2")));
        assertEquals("ok:", call("getCurrentPageUrl", map("appId", "__UNI__B2")));
    }

    @Test
    public void nativePageOnSecondEngine() throws Exception {
        releaseAndOpen("pages/b");
        // initSecondEngine fills FlutterEngineGroupManager.engineCacheIds. The test expects the
        // native page to use the engine under the first id.
        assertEquals("ok:null", call("initSecondEngine", null));
        List<String> ids = FlutterEngineGroupManager.engineCacheIds;
        String used = ids.get(0), other = ids.get(1);
        FlutterEngine first = FlutterEngineCache.getInstance().get(used);
        FlutterEngine second = FlutterEngineCache.getInstance().get(other);
        assertNotNull(second);
        List<Object> routes = new ArrayList<>();
        boolean[] released = {false};
        // This plugin's detach callback shows when the first engine is torn down.
        first.getPlugins().add(new FlutterPlugin() {
            public void onAttachedToEngine(FlutterPlugin.FlutterPluginBinding b) { }
            public void onDetachedFromEngine(FlutterPlugin.FlutterPluginBinding b) { released[0] = true; }
        });
        // Records route pushes sent to the first engine, the engine the page is expected to run
        // on.
        first.getDartExecutor().setDartHandler("flutter/navigation", (c, r) -> routes.add(c.method + " " + c.arguments));

        // The delay is 0, yet the main looper is still run before the started activity is looked
        // for.
        assertEquals("ok:null", call("openUniMPNativePage", map("named", "/detail", "delay", 0)));
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(UniAppFlutterActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<UniAppFlutterActivity> controller =
                Robolectric.buildActivity(UniAppFlutterActivity.class, intent).setup();
        // The activity takes the cached engine rather than creating its own, and pushes the named
        // route exactly once.
        assertSame(first, controller.get().getFlutterEngine());
        assertEquals(Collections.singletonList("pushRoute /detail"), routes);

        // Dart asks the page to finish through the page's own channel on its engine.
        first.getDartExecutor().invokeNative("plugin/UniAppFlutterActivity", "finish", null, null);
        assertTrue(controller.get().isFinishing());
        controller.destroy();
        // After the page is destroyed, the unused id moves to the front and the second engine
        // stays as it was. A new engine is cached under the used id, and the old one has been
        // detached from its plugins.
        assertEquals(other, ids.get(0));
        assertSame(second, FlutterEngineCache.getInstance().get(other));
        assertNotNull(FlutterEngineCache.getInstance().get(used));
        assertNotSame(first, FlutterEngineCache.getInstance().get(used));
        assertTrue("the replaced engine is destroyed", released[0]);
        // The applet closing itself drops it from the plugin too.
        assertTrue(DCUniMPSDK.getInstance().getRunningUniMP(A1).closeUniMP());
        assertEquals(map("type", 4, "appid", A1), events.get(events.size() - 1));
        assertEquals("ok:", call("getActiveUniMPAppid", null));
    }
}
