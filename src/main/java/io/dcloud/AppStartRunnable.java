/*
 * Runs MainActivity's startup steps on its activity: sets up device paths and image loading, sends
 * a "ba_pull" report, handles the launch intent, then names the log tag, starts the splash and
 * hands later work to runAfterInit.
 */
package io.dcloud;

import android.os.Bundle;

import io.dcloud.common.adapter.util.DeviceInfo;
import io.dcloud.common.adapter.util.Logger;
import io.dcloud.common.util.ImageLoaderUtil;
import io.dcloud.feature.internal.splash.SplashController;

class AppStartRunnable implements Runnable {
    final MainActivity activity;
    final Bundle savedInstanceState;

    AppStartRunnable(MainActivity activity, Bundle savedInstanceState) {
        this.activity = activity;
        this.savedInstanceState = savedInstanceState;
    }

    @Override
    public void run() {
        DeviceInfo.initPath(activity.that);
        //构建 ImageLoader创建全局配置
        ImageLoaderUtil.initImageLoader(activity.that);
        ImageLoaderUtil.initImageLoaderL(activity.that);
        AnalyticsReporter.report(activity, null, "ba_pull", null);
        MainActivity.handleIntent(activity, activity.getIntent());

        // The tag joins a fixed prefix to appId, so appId "abc" gives "Main_Path_abc".
        activity.path = "Main_Path_" + activity.appId;
        SplashController.start("Main_App");
        Logger.d(activity.path, "onCreate appid=" + activity.appId);
        // The Callback gets this runnable.
        MainActivity.runAfterInit(activity, new Callback(this));
    }
}
