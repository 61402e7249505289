// Stand-in for the uni-app runtime's start activity (io.dcloud.MainActivity): keeps the fields the start reads and runs AppStartRunnable when created, as the runtime does.
package io.dcloud;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class MainActivity extends Activity {
    public Activity that;
    public String path;
    public String appId;
    boolean started;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        that = this;
        new AppStartRunnable(this, savedInstanceState).run();
    }

    static void handleIntent(MainActivity activity, Intent intent) {
        activity.appId = intent.getStringExtra("appid");
    }

    static void runAfterInit(MainActivity activity, Callback callback) {
        callback.run();
    }
}
