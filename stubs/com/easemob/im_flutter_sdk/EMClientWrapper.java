// Stand-in for the easemob IM flutter plugin: attached to an engine, it makes the push manager on channel "em_push_manager".
package com.easemob.im_flutter_sdk;

import androidx.annotation.NonNull;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodChannel;

public class EMClientWrapper implements FlutterPlugin {
    public static EMPushManagerWrapper emPushManagerWrapper;

    @Override
    public void onAttachedToEngine(@NonNull FlutterPluginBinding binding) {
        emPushManagerWrapper = new EMPushManagerWrapper(new MethodChannel(binding.getBinaryMessenger(), "em_push_manager"));
    }

    @Override
    public void onDetachedFromEngine(@NonNull FlutterPluginBinding binding) {
        emPushManagerWrapper = null;
    }
}
