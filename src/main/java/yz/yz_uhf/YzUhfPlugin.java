/*
 * Passes each rfid# method call to the plugin's single RFIDReader and replies at once. rfid#init
 * replies with what init returns; every other known method replies true once the reader call
 * returns; unknown names get notImplemented. The reader receives the binary messenger rather than
 * a channel, so it can talk to Dart itself. The reader is freed both on rfid#free_rfid and when
 * the engine detaches.
 */
package yz.yz_uhf;

import android.content.Context;

import androidx.annotation.NonNull;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * YzUhfPlugin: drives an RFIDReader over "com.yz.uhf" and calls back to Flutter over
 * "com.yz.uhf/callback". An activity may replace the handler on actionMethodChannel with its own.
 */
public class YzUhfPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler {

    /**
     * Static and reassigned on every attach, so it points at the channel of the latest engine.
     */
    public static MethodChannel actionMethodChannel;

    /**
     * Created without a handler; it only carries calls from native code into Dart.
     */
    public static MethodChannel nativeCallBackActionMethodChannel;

    /**
     * One reader per plugin instance, created together with the plugin.
     */
    private final RFIDReader rfidReader = new RFIDReader();

    private BinaryMessenger binaryMessenger;

    private Context context;

    @Override
    public void onAttachedToEngine(@NonNull FlutterPluginBinding flutterPluginBinding) {
        binaryMessenger = flutterPluginBinding.getBinaryMessenger();
        context = flutterPluginBinding.getApplicationContext();
        // The channel names must match the ones used on the Dart side.
        actionMethodChannel = new MethodChannel(binaryMessenger, "com.yz.uhf");
        nativeCallBackActionMethodChannel = new MethodChannel(binaryMessenger, "com.yz.uhf/callback");
        actionMethodChannel.setMethodCallHandler(this);
    }

    @Override
    public void onDetachedFromEngine(@NonNull FlutterPluginBinding binding) {
        // Frees the reader when the engine goes away, the same call rfid#free_rfid makes.
        rfidReader.onDestroy();
    }

    @Override
    public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
        switch (call.method) {
            case "rfid#init":
                result.success(rfidReader.init(binaryMessenger));
                break;
            case "rfid#single_tag_mode":
                rfidReader.setSingleTagMode(binaryMessenger);
                result.success(true);
                break;
            case "rfid#tags_mode":
                rfidReader.setTagsMode(binaryMessenger);
                result.success(true);
                break;
            case "rfid#single_tag":
                // true is sent however the read turns out; the read's result is not part of this
                // reply.
                rfidReader.readSingleTagAction(context, binaryMessenger);
                result.success(true);
                break;
            case "rfid#tags":
                rfidReader.readTagsAction(context, binaryMessenger);
                result.success(true);
                break;
            case "rfid#stop_read_tags":
                rfidReader.stopReadTags();
                result.success(true);
                break;
            case "rfid#free_rfid":
                rfidReader.onDestroy();
                result.success(true);
                break;
            default:
                result.notImplemented();
        }
    }
}
