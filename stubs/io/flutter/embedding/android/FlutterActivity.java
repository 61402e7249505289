// Stand-in for Flutter's host activity: takes or makes an engine, attaches itself to the engine's plugins and lets the app configure it.
package io.flutter.embedding.android;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import io.flutter.embedding.engine.FlutterEngine;

public class FlutterActivity extends Activity {
    private FlutterEngine flutterEngine;
    private boolean ownsEngine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Unlike Flutter, no cached engine id is read from the intent and no Dart code runs.
        flutterEngine = provideFlutterEngine(this);
        if (flutterEngine == null) {
            flutterEngine = new FlutterEngine(this);
            ownsEngine = true;
        }
        flutterEngine.getPlugins().attachToActivity(this);
        configureFlutterEngine(flutterEngine);
    }

    public FlutterEngine provideFlutterEngine(Context context) {
        return null;
    }

    public void configureFlutterEngine(FlutterEngine flutterEngine) {
    }

    public FlutterEngine getFlutterEngine() {
        return flutterEngine;
    }

    protected FlutterActivityLaunchConfigs.BackgroundMode getBackgroundMode() {
        // Flutter reads this from the intent.
        return FlutterActivityLaunchConfigs.BackgroundMode.opaque;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (flutterEngine != null) {
            flutterEngine.getPlugins().detachFromActivity();
            if (ownsEngine) {
                flutterEngine.destroy();
            }
        }
    }
}
