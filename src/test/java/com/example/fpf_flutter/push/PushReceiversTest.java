/*
 * Checks how the push receivers and service pass on tokens, messages and notification clicks. A
 * click payload either reaches Dart on the em_push_manager channel or waits in
 * EMPushManagerWrapper.openNotificationCache until Dart reports it is ready. Each test gets a
 * fresh FlutterEngine with EMClientWrapper and a Dart handler that records every call.
 */
package com.example.fpf_flutter.push;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.easemob.im_flutter_sdk.EMClientWrapper;
import com.easemob.im_flutter_sdk.EMPushManagerWrapper;
import com.huawei.hms.push.RemoteMessage;
import com.hyphenate.chat.EMClient;
import com.vivo.push.model.UPSNotificationMessage;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;

import io.flutter.embedding.engine.FlutterEngine;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushReceiversTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Object> dart = new ArrayList<>();
    private FlutterEngine engine;

    @Before
    public void setUp() {
        // These fields are static, so they are reset here; otherwise one test's ready flag, cached
        // clicks or token would carry into the next.
        EMPushManagerWrapper.dartIsReady = false;
        EMPushManagerWrapper.openNotificationCache.clear();
        EMClient.getInstance().hmsPushToken = null;
        engine = new FlutterEngine(app);
        engine.getPlugins().add(new EMClientWrapper());
        // Records the method and then its arguments, so each call adds two entries. The handler
        // never answers its result.
        engine.getDartExecutor().setDartHandler("em_push_manager", (call, result) -> { dart.add(call.method); dart.add(call.arguments); });
    }

    /** Dart tells the push manager that it is ready. */
    private void dartReady() {
        // Passes no result callback because no reply to dartIsReady is checked.
        engine.getDartExecutor().invokeNative("em_push_manager", "dartIsReady", null, null);
    }

    private void assertAppStarted() {
        // Fails with a NullPointerException rather than an assertion error when no activity was
        // started.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals("com.example.fpf_flutter.MainActivity", started.getComponent().getClassName());
    }

    private static MiPushMessage mi(String content) {
        MiPushMessage m = new MiPushMessage();
        m.setContent(content);
        return m;
    }

    @Test
    public void hmsTokenAndMessagesReachImAndJPush() {
        HWPushService s = Robolectric.buildService(HWPushService.class).create().get();
        // Empty and null tokens are both ignored: neither the IM client nor the wrapped service
        // receives a token.
        s.onNewToken("");
        s.onNewToken(null);
        assertNull(EMClient.getInstance().hmsPushToken);
        assertNull(s.service.token);
        s.onNewToken("t1");
        assertEquals("t1", EMClient.getInstance().hmsPushToken);
        assertEquals("t1", s.service.token);

        RemoteMessage m = new RemoteMessage();
        Exception e = new Exception("x");
        // Each callback is passed on to the wrapped service, which records it for the assertions
        // below.
        s.onMessageReceived(m);
        s.onMessageSent("m1");
        s.onSendError("m2", e);
        s.onDeletedMessages();
        assertEquals(List.of(m), s.service.received);
        assertEquals(List.of("m1"), s.service.sent);
        assertEquals(Map.of("m2", e), s.service.sendErrors);
        assertEquals(1, s.service.deleted);
    }

    @Test
    public void xiaomiClickGoesToDartOrCacheByContent() {
        MIPushReceiver r = new MIPushReceiver();
        // Before Dart is ready, a click whose JSON content has "f" starts MainActivity and caches
        // the payload, with missing keys filled with empty strings.
        r.onNotificationMessageClicked(app, mi("{\"f\":\"u2\"}"));
        assertAppStarted();
        MiPushMessage notJson = mi("not json"), other = mi("{\"t\":\"x\"}");
        // Content that is not JSON, or JSON without "f", is not cached. These two clicks, and not
        // the first, reach the wrapped receiver instead.
        r.onNotificationMessageClicked(app, notJson);
        r.onNotificationMessageClicked(app, other);
        assertEquals(List.of(Map.of("f", "u2", "t", "", "m", "", "g", "")), EMPushManagerWrapper.openNotificationCache);
        assertEquals(List.of(notJson, other), r.receiver.clicked);
        assertTrue(dart.isEmpty());

        dartReady();
        // dartIsReady flushes the cache to Dart as openNotification and empties it.
        assertEquals(List.of("openNotification", Map.of("f", "u2", "t", "", "m", "", "g", "")), dart);
        assertTrue(EMPushManagerWrapper.openNotificationCache.isEmpty());
        dart.clear();
        // Once Dart is ready, a click goes straight to Dart with all four values and nothing is
        // cached.
        r.onNotificationMessageClicked(app, mi("{\"f\":\"u1\",\"t\":\"x\",\"m\":\"hi\",\"g\":\"g1\"}"));
        assertEquals(List.of("openNotification", Map.of("f", "u1", "t", "x", "m", "hi", "g", "g1")), dart);
        assertTrue(EMPushManagerWrapper.openNotificationCache.isEmpty());

        MiPushMessage m = mi("{}");
        MiPushCommandMessage c = new MiPushCommandMessage();
        r.onNotificationMessageArrived(app, m);
        r.onReceivePassThroughMessage(app, m);
        r.onReceiveRegisterResult(app, c);
        r.onCommandResult(app, c);
        // Each of the other callbacks is recorded on the receiver itself and also passed to its
        // wrapped receiver.
        for (com.xiaomi.mipush.sdk.PushMessageReceiver p : List.of(r, r.receiver)) {
            assertEquals(List.of(m), p.arrived);
            assertEquals(List.of(m), p.passThrough);
            assertEquals(List.of(c), p.registerResults);
            assertEquals(List.of(c), p.commandResults);
        }
    }

    @Test
    public void vivoClickGoesToDartOrCachesAndStartsApp() {
        VivoPushReceiver r = new VivoPushReceiver();
        UPSNotificationMessage msg = new UPSNotificationMessage();
        msg.getParams().put("f", "u1");
        r.onNotificationMessageClicked(app, msg);
        // The params map is cached as given, with no keys filled in.
        assertEquals(List.of(Map.of("f", "u1")), EMPushManagerWrapper.openNotificationCache);
        assertAppStarted();
        assertTrue(dart.isEmpty());

        dartReady();
        assertEquals(List.of("openNotification", Map.of("f", "u1")), dart);
        assertTrue(EMPushManagerWrapper.openNotificationCache.isEmpty());
        r.onNotificationMessageClicked(app, msg);
        // Four entries are two method-and-arguments pairs: the flushed click and this direct one.
        // A direct click starts no activity.
        assertEquals(4, dart.size());
        assertNull(shadowOf(app).getNextStartedActivity());

        r.onReceiveRegId(app, "r1");
        // The registration id is passed on to the wrapped plugin receiver.
        assertEquals("r1", r.pluginVivoMessageReceiver.regId);
    }
}
