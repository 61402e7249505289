package com.valderex.valderex_qrcode;

import android.content.Context;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.StandardMessageCodec;
import io.flutter.plugin.platform.PlatformView;
import io.flutter.plugin.platform.PlatformViewFactory;

import java.util.Map;

/**
 * Builds the CustomScanView platform view. The view casts its context to an Activity, so it is
 * given the hosting activity that create receives.
 */
public class ScanAndroidViewFactory extends PlatformViewFactory {
    private final BinaryMessenger messenger;

    public ScanAndroidViewFactory(BinaryMessenger messenger, Context applicationContext) {
        super(StandardMessageCodec.INSTANCE);
        this.messenger = messenger;
    }

    @SuppressWarnings("unchecked")
    @Override
    public PlatformView create(Context context, int viewId, Object args) {
        Map<String, Object> creationParams = (Map<String, Object>) args;
        return new ScanAndroidView(context, messenger, viewId, creationParams, context);
    }
}
