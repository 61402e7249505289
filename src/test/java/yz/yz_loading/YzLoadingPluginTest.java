/*
 * Robolectric tests for the loading-dialog plugin on channel "com.yz.loading", called through the
 * Flutter engine of a MainActivity the way Dart would call it. setUp builds a new activity for
 * each test, and tearDown hides any dialog left open. The helper call runs one method and demands
 * exactly one reply. The helper show asks for showLoading with an optional dialog_type, lets the
 * main looper run, then returns the newest dialog once both the dialog and the channel say it is
 * showing. The tests cover the pig dialog's back-key lock, reattaching after a config change,
 * copying full-screen state, and the default system spinner.
 */
package yz.yz_loading;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import com.example.fpf_flutter.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.MethodChannel;

@RunWith(RobolectricTestRunner.class)
public class YzLoadingPluginTest {
    MainActivity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        // Runs even when no dialog is open; because call asserts a single reply, a hideLoading
        // that does not answer fails the test here.
        call("hideLoading", null);
    }

    Object call(String method, Object args) {
        List<Object> replies = new ArrayList<>();
        // The reply must reach the list before invokeNative returns, so the handler has to answer
        // synchronously and only once.
        activity.getFlutterEngine().getDartExecutor().invokeNative("com.yz.loading", method, args,
                new MethodChannel.Result() {
                    public void success(Object o) { replies.add(o); }
                    // Errors and notImplemented become plain strings, so tests can compare them
                    // with assertEquals; systemSpinnerAndDefaultLayout checks "notImplemented"
                    // this way.
                    public void error(String c, String m, Object d) { replies.add("error " + c); }
                    public void notImplemented() { replies.add("notImplemented"); }
                });
        // The method name is the assertion message, so a failure shows which call got no reply or
        // more than one.
        assertEquals(method, 1, replies.size());
        return replies.get(0);
    }

    Dialog show(String type) {
        HashMap<String, Object> args = new HashMap<>();
        // With a null type the map stays empty, and the plugin picks its default;
        // systemSpinnerAndDefaultLayout shows that default is a ProgressDialog.
        if (type != null) {
            args.put("dialog_type", type);
        }
        assertEquals(true, call("showLoading", args));
        // showLoading has already replied true by this point; idling runs whatever the plugin
        // posted to the main looper, so the dialog is up before it is fetched.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(true, call("isShowing", null));
        return dialog;
    }

    static void back(Dialog dialog) {
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void pigDialogBackKeyLockAndHide() {
        Dialog dialog = show("PIG");
        assertTrue(dialog instanceof PigProgressDialog);
        assertNotNull(dialog.findViewById(R.id.pig_loading_progress));
        // Worked timing: back at 4900 ms leaves the dialog open, while 100 ms more reaches 5000 ms
        // on the looper clock, and back then closes it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4900));
        back(dialog);
        assertTrue("locked for 5 s", dialog.isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        back(dialog);
        assertFalse(dialog.isShowing());
        assertEquals(false, call("isShowing", null));

        // hideLoading drops the lock timer: a new dialog is locked for its own 5 s
        show("pig");
        // Three seconds into this dialog it is still locked, yet hideLoading closes it straight
        // away.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(true, call("hideLoading", null));
        assertEquals(false, call("isShowing", null));
        dialog = show("PIG");
        // This dialog is shown 3 s after the previous one, so back comes 6 s after that one
        // started; it stays open, which proves the 5 s count began again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        back(dialog);
        assertTrue(dialog.isShowing());
        // hideLoading closes a dialog even while its back key is locked.
        assertEquals(true, call("hideLoading", null));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void dialogShowsOnTheActivityRecreatedForAConfigChange() {
        // The plugin is put on a separate engine so the test can drive its detach and reattach
        // calls directly.
        YzLoadingPlugin plugin = new YzLoadingPlugin();
        FlutterEngine engine = new FlutterEngine(activity);
        engine.getPlugins().add(plugin);
        engine.getPlugins().attachToActivity(activity);
        plugin.onDetachedFromActivityForConfigChanges();
        // The new activity stands in for the one rebuilt after the config change, and the plugin
        // is reattached to it.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        plugin.onReattachedToActivityForConfigChanges(new ActivityPluginBinding(activity));
        engine.getDartExecutor().invokeNative("com.yz.loading", "showLoading", new HashMap<>(), null);
        // The dialog must belong to the reattached activity, not the one it was detached from.
        assertSame(activity, ShadowDialog.getLatestDialog().getOwnerActivity());
        // The dialog came through this test's own engine, so it is closed directly on that plugin
        // rather than left to tearDown.
        plugin.hidePigProgressDialog();
    }

    @Test
    public void fullScreenActivityGetsFullScreenDialog() {
        // The activity is marked full screen before showing; the dialog is expected to copy this
        // as FLAG_FULLSCREEN on its window and HIDE_NAVIGATION on its decor view.
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        Dialog dialog = show("PIG");
        WindowManager.LayoutParams attrs = dialog.getWindow().getAttributes();
        assertNotEquals(0, attrs.flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
        assertEquals("focusable again once shown", 0, attrs.flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        assertNotEquals(0, dialog.getWindow().getDecorView().getSystemUiVisibility()
                & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }

    @Test
    public void systemSpinnerAndDefaultLayout() {
        Dialog dialog = show(null);
        assertTrue(dialog instanceof ProgressDialog);
        assertEquals("正在加载...", shadowOf((ProgressDialog) dialog).getMessage().toString());
        // The default spinner ignores back, so only hideLoading closes it.
        back(dialog);
        assertTrue("not cancelable", dialog.isShowing());
        // The spinner is hidden first, so the SYSTEM_DEFAULT show starts with no dialog open.
        call("hideLoading", null);

        dialog = show("SYSTEM_DEFAULT");
        // SYSTEM_DEFAULT gives a custom layout holding default_loading_progress, not the spinner
        // with its message.
        assertNotNull(dialog.findViewById(R.id.default_loading_progress));
        assertEquals("notImplemented", call("nope", Collections.emptyMap()));
    }
}
