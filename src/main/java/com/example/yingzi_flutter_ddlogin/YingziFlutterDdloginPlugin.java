/*
 * Connects Dart to the DingTalk share SDK for login. Dart must call registerApp before login.
 * registerApp stores APP_ID and creates the IDDShareApi. login then sends a SendAuth request with
 * SNS_LOGIN scope and the state Dart passed, and replies with the boolean from sendReq. DingTalk's
 * answer does not come back in that reply; it reaches Dart through the static sEvents sink, which
 * is set while Dart listens and cleared on cancel.
 */
package com.example.yingzi_flutter_ddlogin;

import android.content.Context;

import androidx.annotation.NonNull;

import com.android.dingtalk.share.ddsharemodule.DDShareApiFactory;
import com.android.dingtalk.share.ddsharemodule.IDDShareApi;
import com.android.dingtalk.share.ddsharemodule.message.SendAuth;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.MethodChannel.MethodCallHandler;
import io.flutter.plugin.common.MethodChannel.Result;

/**
 * DingTalk login. registerApp keeps the app id that DDShareActivity needs to read DingTalk's answer;
 * the answer reaches Dart through sEvents while Dart listens on the event channel.
 */
public class YingziFlutterDdloginPlugin implements FlutterPlugin, MethodCallHandler {
  /**
   * Null until the first registerApp; each later registerApp replaces it.
   */
  public static String APP_ID;
  /**
   * Null whenever no Dart listener is active, so code posting through it sees null between
   * onCancel and the next onListen.
   */
  public static EventChannel.EventSink sEvents;
  private Context context;
  private IDDShareApi iddShareApi;

  @Override
  public void onAttachedToEngine(@NonNull FlutterPluginBinding flutterPluginBinding) {
    // The application context, kept so registerApp can create the share API.
    context = flutterPluginBinding.getApplicationContext();
    final MethodChannel channel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), "yingzi_flutter_ddlogin");
    final EventChannel eventChannel = new EventChannel(flutterPluginBinding.getBinaryMessenger(), "yingzi_flutter_ddlogin/event");
    channel.setMethodCallHandler(this);
    eventChannel.setStreamHandler(
            new EventChannel.StreamHandler() {
              @Override
              public void onListen(Object arguments, EventChannel.EventSink events) {
                sEvents = events;
              }

              @Override
              public void onCancel(Object arguments) {
                sEvents = null;
              }
            }
    );
  }

  /**
   * Nothing is released here; APP_ID and sEvents keep their values after detaching.
   */
  @Override
  public void onDetachedFromEngine(@NonNull FlutterPluginBinding binding) {
  }

  @Override
  public void onMethodCall(@NonNull MethodCall call, @NonNull Result result) {
    if (call.method.equals("registerApp")) {
      APP_ID = call.argument("appId");
      // Each registerApp builds a new API object that replaces the one before.
      iddShareApi = DDShareApiFactory.createDDShareApi(context, APP_ID, true);
      result.success(true);
    } else if (call.method.equals("login")) {
      // Without a prior registerApp there is no API object, so Dart gets error code "-1".
      if (iddShareApi == null) {
        result.error("-1", "registerApp first", null);
        return;
      }
      SendAuth.Req req = new SendAuth.Req();
      req.scope = SendAuth.Req.SNS_LOGIN;
      req.state = call.argument("state");
      // The reply says only whether the request was handed off; the login outcome arrives later on
      // the event channel.
      result.success(iddShareApi.sendReq(req));
    } else {
      result.notImplemented();
    }
  }
}
