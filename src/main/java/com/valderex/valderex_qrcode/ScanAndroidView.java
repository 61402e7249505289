/*
 * Flutter platform view that shows the camera scan view built by YZSacnAndroidHWView from the
 * creation params and the application context. dispose unregisters that view's receiver and then
 * destroys it.
 */
package com.valderex.valderex_qrcode;

import android.content.Context;
import android.view.View;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.platform.PlatformView;

import java.util.Map;

public class ScanAndroidView implements PlatformView {
    private YZSacnAndroidHWView yzSacnAndroidView = new YZSacnAndroidHWView();

    private final View scanView;

    ScanAndroidView(Context context, BinaryMessenger messenger, int id, Map<String, Object> creationParams,
               Context applicationContext) {
        // Built once at construction, so getView returns the same instance on every call.
        scanView = yzSacnAndroidView.getScanView(applicationContext, creationParams);

    }

    @Override
    public View getView() {
        return scanView;
    }

    @Override
    public void dispose() {
        yzSacnAndroidView.unRegisterReceiver();
        yzSacnAndroidView.onDestroy();
    }


}
