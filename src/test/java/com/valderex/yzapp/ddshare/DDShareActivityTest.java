/*
 * Tests the DingTalk login plugin under Robolectric: registerApp and login go through the
 * "yingzi_flutter_ddlogin" method channel, and DingTalk's answer arrives as a start of
 * DDShareActivity with a response bundle in its extras. The activity turns each answer into an
 * event on "yingzi_flutter_ddlogin/event" holding a type and a JSON message, which the listener
 * gathers in events. setUp clears the static APP_ID so an id registered in one test doesn't carry
 * into the next.
 */
package com.valderex.yzapp.ddshare;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.android.dingtalk.share.ddsharemodule.message.BaseResp;
import com.android.dingtalk.share.ddsharemodule.message.SendAuth;
import com.example.yingzi_flutter_ddlogin.YingziFlutterDdloginPlugin;
import com.example.yingzi_flutter_ddlogin.bean.DDCallBackFlutterBean;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class DDShareActivityTest {
    private FlutterEngine engine;
    private final List<Object> events = new ArrayList<>();
    /**
     * A one-element array because the anonymous Result can't assign a local; call returns it right
     * after invokeNative, so it holds this call's reply only when the plugin answers before
     * invokeNative returns.
     */
    private final Object[] reply = new Object[1];

    @Before
    public void setUp() {
        // APP_ID is static and outlives each engine, so it is reset before a new plugin is added.
        YingziFlutterDdloginPlugin.APP_ID = null;
        engine = new FlutterEngine(RuntimeEnvironment.getApplication());
        engine.getPlugins().add(new YingziFlutterDdloginPlugin());
        engine.getDartExecutor().listen("yingzi_flutter_ddlogin/event", null, new EventChannel.EventSink() {
            public void success(Object event) { events.add(event); }
            public void error(String code, String msg, Object details) { events.add(code); }
            public void endOfStream() { }
        });
    }

    private Object call(String method, String key, String value) {
        Map<String, Object> args = new HashMap<>();
        args.put(key, value);
        engine.getDartExecutor().invokeNative("yingzi_flutter_ddlogin", method, args, new MethodChannel.Result() {
            public void success(Object r) { reply[0] = r; }
            public void error(String c, String m, Object d) { reply[0] = "error:" + c; }
            public void notImplemented() { reply[0] = "notImplemented"; }
        });
        return reply[0];
    }

    /** DingTalk starts DDShareActivity with its answer in the extras. */
    private DDShareActivity answer(int type, int errCode, String errStr, String code, String state) {
        // Builds the answer DingTalk would send, writes it into a bundle, and sets KEY_TYPE from
        // type: 100 gives a login event and 5 a share event.
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.mErrCode = errCode;
        resp.mErrStr = errStr;
        resp.code = code;
        resp.state = state;
        Bundle extras = new Bundle();
        resp.toBundle(extras);
        extras.putInt(BaseResp.KEY_TYPE, type);
        // Only create() is run, then the main looper is idled so events posted from onCreate reach
        // events.
        ActivityController<DDShareActivity> c = Robolectric.buildActivity(DDShareActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DDShareActivity.class).putExtras(extras)).create();
        shadowOf(Looper.getMainLooper()).idle();
        return c.get();
    }

    private static Map<String, Object> event(int type, String message) {
        Map<String, Object> m = new HashMap<>();
        m.put("type", type);
        m.put("message", message);
        return m;
    }

    @Test
    public void loginIsAnsweredThroughDDShareActivity() throws Exception {
        // A registered id makes registerApp return true; an unknown method such as "share" replies
        // notImplemented.
        assertEquals(true, call("registerApp", "appId", "ding123"));
        assertEquals("notImplemented", call("share", "x", "y"));
        List<String> codes = new ArrayList<>();
        for (String state : new String[]{"s-1", "s-2"}) {
            // login returns true and starts DDShareActivity; creating it from that intent is
            // expected to finish it and send a login event with errCode 0, the same state and an
            // auth code that differs from login to login.
            assertEquals(true, call("login", "state", state));
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(DDShareActivity.class.getName(), started.getComponent().getClassName());
            DDShareActivity a = Robolectric.buildActivity(DDShareActivity.class, started).create().get();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(a.isFinishing());
            Map<?, ?> last = (Map<?, ?>) events.get(events.size() - 1);
            assertEquals(DDCallBackFlutterBean.TYPE_LOGIN, last.get("type"));
            JSONObject message = new JSONObject((String) last.get("message"));
            assertEquals(0, message.getInt("errCode"));
            assertEquals(state, message.getString("state"));
            codes.add(message.getString("authCode"));
        }
        assertFalse(codes.get(0).isEmpty());
        assertNotEquals(codes.get(0), codes.get(1));
        // Exactly one event per login, nothing else.
        assertEquals(2, events.size());

        // Registering an empty id still returns true, but login then returns false.
        assertEquals(true, call("registerApp", "appId", ""));
        assertEquals(false, call("login", "state", "s-3"));
    }

    @Test
    public void cancelErrorAndOtherTypes() {
        call("registerApp", "appId", "ding123");
        // On cancel the event carries errCode -2 with empty errMsg and authCode even though
        // "cancel" and "c2" were set; -1 keeps "denied" as errMsg, and type 5 gives a share
        // message with only errCode and errMsg.
        answer(100, BaseResp.ErrCode.ERR_USER_CANCEL, "cancel", "c2", "s2");
        answer(100, -1, "denied", null, "s3");
        answer(5, BaseResp.ErrCode.ERR_OK, null, null, null);
        assertEquals(List.of(
                event(DDCallBackFlutterBean.TYPE_LOGIN, "{\"errCode\":-2,\"errMsg\":\"\",\"state\":\"s2\",\"authCode\":\"\"}"),
                event(DDCallBackFlutterBean.TYPE_LOGIN, "{\"errCode\":-1,\"errMsg\":\"denied\",\"state\":\"s3\",\"authCode\":\"\"}"),
                event(DDCallBackFlutterBean.TYPE_SHARE, "{\"errCode\":0,\"errMsg\":\"\"}")), events);
    }

    @Test
    public void withoutAppIdNothingIsSentAndActivityStays() {
        // With no registered id, login errors with code -1, and an incoming answer sends no event
        // and leaves the activity open.
        assertEquals("error:-1", call("login", "state", "s1"));
        DDShareActivity a = answer(100, BaseResp.ErrCode.ERR_OK, null, "c1", "s1");
        assertTrue(events.isEmpty());
        assertFalse(a.isFinishing());
    }
}
