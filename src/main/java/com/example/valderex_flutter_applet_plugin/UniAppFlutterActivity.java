/*
 * Shows a transparent Flutter screen on the shared engine from FlutterEngineGroupManager,
 * navigated to the route in the "url" intent extra. A "plugin/UniAppFlutterActivity" method
 * channel lets Dart close the activity with "finish". On destroy the handler is cleared and the
 * engine is reset, so the next launch runs on a different engine.
 */
package com.example.valderex_flutter_applet_plugin;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.android.FlutterActivityLaunchConfigs;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public class UniAppFlutterActivity extends FlutterActivity {

    FlutterEngine engine;
    String url;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        // The engine and url must be set before super.onCreate, because FlutterActivity calls
        // provideFlutterEngine and configureFlutterEngine during it.
        engine = FlutterEngineGroupManager.newInstance(getApplicationContext()).getEngine(UniAppFlutterActivity.this);
        url = getIntent().getStringExtra("url");

        super.onCreate(savedInstanceState);
    }

    @Override
    protected FlutterActivityLaunchConfigs.BackgroundMode getBackgroundMode() {
        return FlutterActivityLaunchConfigs.BackgroundMode.transparent;
    }

    @Override
    public FlutterEngine provideFlutterEngine(@NonNull Context context) {
        return engine;
    }

    @Override
    public void configureFlutterEngine(@NonNull FlutterEngine engine) {
        super.configureFlutterEngine(engine);

        // Pushes the route on the provided engine held in the field; the url extra is passed on as
        // read, even when absent.
        this.engine.getNavigationChannel().pushRoute(url);

        Log.d("----->","第二引擎URL:"+url);

        channel = new MethodChannel(this.engine.getDartExecutor(), "plugin/UniAppFlutterActivity");
        channel.setMethodCallHandler(new MethodChannel.MethodCallHandler() {
            @Override
            public void onMethodCall(MethodCall call, MethodChannel.Result result) {
                if ("finish".equals(call.method)) {
                    Log.d("----->","关闭第二引擎");
                    // Replies with success right after finish() is requested; any other method
                    // name gets notImplemented.
                    finish();
                    result.success(null);
                }else{
                    result.notImplemented();
                }
            }
        });
    }

    private MethodChannel channel;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        channel.setMethodCallHandler(null);
        channel = null;

        // Destroys the engine this activity used and starts a replacement, as resetEngine does.
        FlutterEngineGroupManager.newInstance(getApplicationContext()).resetEngine(UniAppFlutterActivity.this);
    }
}
