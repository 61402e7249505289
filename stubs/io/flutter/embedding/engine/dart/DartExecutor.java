// Stand-in for the Flutter engine's Dart executor: the messenger that holds the engine's channel table, in process.
package io.flutter.embedding.engine.dart;

import java.util.HashMap;
import java.util.Map;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public class DartExecutor implements BinaryMessenger {
    /** A handler set under this name takes the calls of every channel that has none of its own. */
    public static final String ANY_CHANNEL = "*";
    private final Map<String, MethodChannel.MethodCallHandler> nativeHandlers = new HashMap<>();
    private final Map<String, EventChannel.StreamHandler> streamHandlers = new HashMap<>();
    private final Map<String, MethodChannel.MethodCallHandler> dartHandlers = new HashMap<>();
    private DartEntrypoint entrypoint;

    public void executeDartEntrypoint(DartEntrypoint entrypoint) {
        // Unlike Flutter, which runs the entrypoint's Dart code, this stub only stores it.
        this.entrypoint = entrypoint;
    }

    /**
     * Flutter's messenger has no such method and takes byte handlers with a codec; this stub keeps
     * method handlers by channel name.
     */
    @Override
    public synchronized void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler) {
        if (handler == null) {
            nativeHandlers.remove(channel);
        } else {
            nativeHandlers.put(channel, handler);
        }
    }

    @Override
    public synchronized void setStreamHandler(String channel, EventChannel.StreamHandler handler) {
        if (handler == null) {
            streamHandlers.remove(channel);
        } else {
            streamHandlers.put(channel, handler);
        }
    }

    @Override
    public synchronized void setDartHandler(String channel, MethodChannel.MethodCallHandler handler) {
        if (handler == null) {
            dartHandlers.remove(channel);
        } else {
            dartHandlers.put(channel, handler);
        }
    }

    @Override
    public void invokeDart(String channel, String method, Object arguments, MethodChannel.Result result) {
        dispatch(dartHandlers, channel, method, arguments, result);
    }

    @Override
    public void invokeNative(String channel, String method, Object arguments, MethodChannel.Result result) {
        dispatch(nativeHandlers, channel, method, arguments, result);
    }

    private void dispatch(Map<String, MethodChannel.MethodCallHandler> handlers, String channel, String method,
                          Object arguments, MethodChannel.Result result) {
        MethodChannel.MethodCallHandler handler;
        synchronized (this) {
            handler = handlers.containsKey(channel) ? handlers.get(channel) : handlers.get(ANY_CHANNEL);
        }
        MethodChannel.Result reply = result != null ? result : new MethodChannel.Result() {
            @Override
            public void success(Object value) {
            }

            @Override
            public void error(String errorCode, String errorMessage, Object errorDetails) {
            }

            @Override
            public void notImplemented() {
            }
        };
        if (handler == null) {
            reply.notImplemented();
            return;
        }
        try {
            // Unlike Flutter, which delivers calls on the main thread, this stub runs the handler
            // at once on the thread that called invokeNative.
            handler.onMethodCall(new MethodCall(method, arguments), reply);
        } catch (RuntimeException e) {
            reply.error("error", e.getMessage(), null);
        }
    }

    @Override
    public void listen(String channel, Object arguments, final EventChannel.EventSink sink) {
        EventChannel.StreamHandler handler;
        synchronized (this) {
            handler = streamHandlers.get(channel);
        }
        if (handler == null) {
            return;
        }
        handler.onListen(arguments, new EventChannel.EventSink() {
            @Override
            public void success(final Object event) {
                BinaryMessenger.onMain(() -> sink.success(event));
            }

            @Override
            public void error(final String errorCode, final String errorMessage, final Object errorDetails) {
                BinaryMessenger.onMain(() -> sink.error(errorCode, errorMessage, errorDetails));
            }

            @Override
            public void endOfStream() {
                BinaryMessenger.onMain(sink::endOfStream);
            }
        });
    }

    public static class DartEntrypoint {
        public final String pathToBundle;
        public final String dartEntrypointFunctionName;

        public DartEntrypoint(String pathToBundle, String dartEntrypointFunctionName) {
            this.pathToBundle = pathToBundle;
            this.dartEntrypointFunctionName = dartEntrypointFunctionName;
        }
    }
}
