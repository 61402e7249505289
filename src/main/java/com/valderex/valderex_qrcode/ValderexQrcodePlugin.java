/*
 * Bridges Flutter to a QR scanning screen on Android by registering a method channel, an event
 * channel and a platform view factory under fixed names, through either the embedding binding or
 * the older Registrar. Method calls either start ScanCodeHWActivity with title, tips, orientation
 * and a stream flag, send broadcast intents that ask listeners to finish, start a scan or change
 * the tips, or set the stream mode used with the custom scan view. Scan values go back to Dart
 * through static state: the stored Result for a single answer, or the event sink for repeated
 * values. sendEventOrResult chooses between them by the static isStream flag, so the latest
 * registration and the latest call overwrite earlier ones.
 */
package com.valderex.valderex_qrcode;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.annotation.NonNull;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.FlutterPlugin.FlutterPluginBinding;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.MethodChannel.MethodCallHandler;
import io.flutter.plugin.common.PluginRegistry.Registrar;

public class ValderexQrcodePlugin implements FlutterPlugin, MethodCallHandler {
    /**
     * Holds the application context on the binding path but the Activity on the Registrar path; it
     * is used to start the scan screen and to send broadcasts.
     */
    public static Context activity;
    /**
     * The one pending reply for a getQRCode... call, replaced by each new such call and answered
     * by sendResult.
     */
    static   MethodChannel.Result  result;
    /**
     * Non-null only while a Dart listener is subscribed to the stream channel; onCancel resets it
     * to null, after which sendEvent drops its values.
     */
    static  EventChannel.EventSink sEvents;
    public  static  MethodChannel actionMethodChannel;
    public  static  final int REQUESTCODE = 1000;
    /**
     * Changed only by the two CustomScanView calls. Until getQRCodeStreamByCustomScanView arrives,
     * sendEventOrResult answers through the stored Result.
     */
    private static  boolean isStream = false;



    @Override
    public void onAttachedToEngine(@NonNull FlutterPluginBinding flutterPluginBinding) {
        Log.i("qrcode ","onAttachedToEngine");
        activity  = flutterPluginBinding.getApplicationContext();
        BinaryMessenger messenger = flutterPluginBinding.getBinaryMessenger();
        EventChannel eventChannel =
                new EventChannel(messenger, "com.valderex.fpfmain/QRCode/stream");
        eventChannel.setStreamHandler(new EventChannel.StreamHandler() {
            @Override
            public void onListen(Object arguments, EventChannel.EventSink events) {
                sEvents = events;
            }

            @Override
            public void onCancel(Object arguments) {
                sEvents = null;
            }
        });


        actionMethodChannel = new MethodChannel(messenger, "com.valderex.fpfmain/QRCode");
        // A fresh instance serves as handler, which works because every field it reads is static.
        final ValderexQrcodePlugin plugin = new ValderexQrcodePlugin() ;
        actionMethodChannel.setMethodCallHandler(plugin);
        flutterPluginBinding.getPlatformViewRegistry().registerViewFactory("com.valderex.view/CustomScanView", new ScanAndroidViewFactory(flutterPluginBinding.getBinaryMessenger(), activity));


    }

    @Override
    public void onDetachedFromEngine(@NonNull FlutterPluginBinding binding) {
        actionMethodChannel.setMethodCallHandler(null);

    }

    public static void registerWith(Registrar registrar) {
        Log.i("qrcode ","registerWith");
        activity = registrar.activity();
        EventChannel eventChannel =
                new EventChannel(registrar.messenger(),"com.valderex.fpfmain/QRCode/stream");
        eventChannel.setStreamHandler(new EventChannel.StreamHandler() {
            @Override
            public void onListen(Object arguments, EventChannel.EventSink events) {
                sEvents = events;
            }

            @Override
            public void onCancel(Object arguments) {
                sEvents = null;
            }
        });
        final MethodChannel channel = new MethodChannel(registrar.messenger(), "com.valderex.fpfmain/QRCode");
        channel.setMethodCallHandler(new ValderexQrcodePlugin());

        registrar.platformViewRegistry().registerViewFactory("com.valderex.view/CustomScanView",new ScanAndroidViewFactory(registrar.messenger(),registrar.activity()));

    }

    /**
     * The reply is skipped when no Result is stored, and any exception thrown while replying is
     * swallowed, so a failed reply does not reach the caller.
     */
    public  static  void sendResult(String value) {

        try {
            if (result!=null) {
                result.success(value);
            }
        } catch (Exception e) {

        }

    }

    public  static  void  sendEvent(String value) {
        try {
            if (sEvents !=null) {
                sEvents.success(value);
            }
        } catch (Exception e) {

        }
    }

    /**
     * For example, once getQRCodeStreamByCustomScanView has been called, each value goes to the
     * event sink, and the Result stored by that call is never answered here.
     */
    public  static  void  sendEventOrResult(String value ) {
        if (isStream) {
            sendEvent(value);
        } else {
            sendResult(value);
        }
    }

    @Override
    public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
        // Only the getQRCode... calls store their Result, so the latest of them receives the scan
        // value. Those branches send no reply and leave their Result here for sendResult.
        if (call.method.startsWith("getQRCode")) {
            ValderexQrcodePlugin.result = result;
        }
        if (call.method.equals("getQRCode")) {
            goToScanCodeActivity(call,false);
        } else if (call.method.equals("getQRCodeStream")) {
            goToScanCodeActivity(call,true);
        } else if (call.method.equals("finish")) {
            Intent intent = new Intent("com.valderex.finish");
            activity.sendBroadcast(intent);
            result.success(null);

        } else if (call.method.equals("startScan")) {
            Intent intent = new Intent("com.valderex.startScan");
            activity.sendBroadcast(intent);
            result.success(null);
        } else if (call.method.equals("setTips")) {
            String tips = (String) call.argument("tips");
            Intent intent = new Intent("com.valderex.setTips");
            intent.putExtra("tips",tips);
            activity.sendBroadcast(intent);
            result.success(null);
        
        }
        else if (call.method.equals("getQRCodeByCustomScanView")) {  // 用于CustomScanView 使用 二维码结果
           isStream = false;
        } else if (call.method.equals("getQRCodeStreamByCustomScanView")) {  // 用于CustomScanView 使用 二维码结果（多次）
           isStream = true;
        } else {
            result.notImplemented();
        }
    }

    /**
     * The title, tips and orientation arguments are copied as they are, null included; the scan
     * screen reads them with isStream to choose between a single result and a stream.
     */
    private  void  goToScanCodeActivity(@NonNull MethodCall call,boolean isStream) {
            Intent intent = new Intent(activity, ScanCodeHWActivity.class);
            String title = (String) call.argument("title");
            String tips = (String) call.argument("tips");
            String orientation = (String) call.argument("orientation");

            intent.putExtra("title",title);
            intent.putExtra("tips",tips);
            intent.putExtra("orientation",orientation);
            intent.putExtra("isStream",isStream);
            // Needed because the context can be the application context, and starting an activity
            // from a non-Activity context requires a new task.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
    }
}
