// Stand-in for the Flutter engine's messenger: channels travel in process between the native handlers and the Dart side (the host or a test).
package io.flutter.plugin.common;

import android.os.Handler;
import android.os.Looper;

public interface BinaryMessenger {

    void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler);

    void setStreamHandler(String channel, EventChannel.StreamHandler handler);

    /** Native to Dart: reaches the handler that the Dart side set on the channel. */
    void invokeDart(String channel, String method, Object arguments, MethodChannel.Result result);

    /** Dart side: calls the native handler set on the channel. */
    void invokeNative(String channel, String method, Object arguments, MethodChannel.Result result);

    /** Dart side: its handler for native-to-Dart calls on the channel. */
    void setDartHandler(String channel, MethodChannel.MethodCallHandler handler);

    /** Dart side: listens on an event channel with a sink of its own. */
    void listen(String channel, Object arguments, EventChannel.EventSink sink);

    /** Runs on the main thread: at once when called there, else posted to the main looper. */
    static void onMain(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }
}
