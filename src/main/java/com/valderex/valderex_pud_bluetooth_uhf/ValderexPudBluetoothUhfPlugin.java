/*
 * Bridges Flutter calls on the "valderex_pud_bluetooth_uhf" channel to the device-scan and
 * tag-read helpers, each fetched from its getter with the stored application context.
 * onAttachedToEngine must run first, because it fills the static context and channels that every
 * call uses. Most calls only start native work, and their answer comes later when other native
 * code calls sendResult, which replies through the Result saved by the latest onMethodCall. A
 * second channel with a ".callback" suffix is held statically for other traffic; this class sets
 * no handler on it.
 */
package com.valderex.valderex_pud_bluetooth_uhf;

import android.content.Context;
import android.util.Log;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public class ValderexPudBluetoothUhfPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler {
  /**
   * Static, so any class in the process can reach the channels and context without a plugin
   * instance.
   */
  public static MethodChannel actionMethodChannel;
  public static MethodChannel nativeCallBackActionMethodChannel;
  public static Context context;
  /**
   * Shared slot for the pending reply; each incoming call overwrites it, so a later sendResult
   * answers whichever call arrived last, and an earlier unanswered call gets no reply through this
   * path.
   */
  static MethodChannel.Result result;

  @Override
  public void onAttachedToEngine(FlutterPluginBinding flutterPluginBinding) {
    context = flutterPluginBinding.getApplicationContext();
    actionMethodChannel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), "valderex_pud_bluetooth_uhf");
    nativeCallBackActionMethodChannel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), "valderex_pud_bluetooth_uhf.callback");
    actionMethodChannel.setMethodCallHandler(this);
  }
  // 发送数据的方法
  public static void sendResult(String data) {
    // Before any call the slot is null and nothing happens. Any exception from success, such as
    // the one Flutter throws when this Result was already answered, is swallowed, so a second
    // reply to the same call is dropped silently.
    try {
      if (result != null) {
        result.success(data);
      }
    } catch (Exception e) {
    }
  }
  /**
   * Stores the Result before dispatching, so native code that answers later through sendResult
   * replies to this call. Only isBluetoothOpen, setMode and unknown methods are answered directly
   * here.
   */
  @Override
  public void onMethodCall(MethodCall call, MethodChannel.Result resultFlutter) {
    result = resultFlutter;
    if (call.method.equals("init")) {
      YZDeviceScanUtil yzDeviceScanUtil = YZDeviceScanUtil.getYzDeviceScanUtil(context);
      Log.i("devtag", "devtag android scan");
      yzDeviceScanUtil.init();
    } else if (call.method.equals("scan")) {
      YZDeviceScanUtil yzDeviceScanUtil = YZDeviceScanUtil.getYzDeviceScanUtil(context);
      Log.i("devtag", "devtag android scan");
      yzDeviceScanUtil.onScan((String) call.argument("needTips"));
    } else if (call.method.equals("isConnect")) {
      YZDeviceScanUtil yzDeviceScanUtil = YZDeviceScanUtil.getYzDeviceScanUtil(context);
      Log.i("devtag", "devtag android isConnect");
      yzDeviceScanUtil.isConnect();
    } else if (call.method.equals("reName")) {
      YZDeviceScanUtil yzDeviceScanUtil = YZDeviceScanUtil.getYzDeviceScanUtil(context);
      Log.i("devtag", "devtag android reName");
      yzDeviceScanUtil.reName((String) call.argument("newName"));
    } else if (call.method.equals("connect")) {
      YZDeviceScanUtil yzDeviceScanUtil = YZDeviceScanUtil.getYzDeviceScanUtil(context);
      Log.i("devtag", "devtag android connect");
      yzDeviceScanUtil.connect((String) call.argument("address"));
    } else if (call.method.equals("disConnect")) {
      YZDeviceScanUtil yzDeviceScanUtil = YZDeviceScanUtil.getYzDeviceScanUtil(context);
      Log.i("devtag", "devtag android disConnect");
      yzDeviceScanUtil.disConnect((String) call.argument("address"));
    } else if (call.method.equals("getBattery")) {
      YZDeviceScanUtil yzDeviceScanUtil = YZDeviceScanUtil.getYzDeviceScanUtil(context);
      Log.i("devtag", "devtag android getBattery");
      yzDeviceScanUtil.getBattery();
    } else if (call.method.equals("openBluetooth")) {
      YZDeviceScanUtil yzDeviceScanUtil = YZDeviceScanUtil.getYzDeviceScanUtil(context);
      Log.i("devtag", "devtag android openBluetooth");
      yzDeviceScanUtil.openBluetooth();
    } else if (call.method.equals("isBluetoothOpen")) {
      YZDeviceScanUtil yzDeviceScanUtil = YZDeviceScanUtil.getYzDeviceScanUtil(context);
      Log.i("devtag", "devtag android isBluetoothOpen");
      // Answered at once with the helper's Bluetooth state instead of waiting for sendResult.
      result.success(yzDeviceScanUtil.isBluetoothOpen());
    } else if (call.method.equals("readTags")) {
      Log.i("devtag", "devtag android readTags");
      YZReadTagUtil yzReadTagUtil = YZReadTagUtil.getYZReadTagUtil(context);
      yzReadTagUtil.readTags();
    } else if (call.method.equals("readSingleTag")) {
      Log.i("devtag", "devtag android readSingleTag");
      YZReadTagUtil yzReadTagUtil = YZReadTagUtil.getYZReadTagUtil(context);
      // Any read already running is stopped (without a reply) before the single inventory starts.
      yzReadTagUtil.stopReading();
      yzReadTagUtil.inventory();
    } else if (call.method.equals("clearData")) {
      YZReadTagUtil yzReadTagUtil = YZReadTagUtil.getYZReadTagUtil(context);
      yzReadTagUtil.clearData();
    } else if (call.method.equals("stop")) {
      // Logs a timestamp only; the stop itself runs in the read helper.
      Log.i("devtag", "111--" + System.currentTimeMillis());
      YZReadTagUtil yzReadTagUtil = YZReadTagUtil.getYZReadTagUtil(context);
      yzReadTagUtil.stop();
    } else if (call.method.equals("setMode")) {
      YZDeviceScanUtil yzDeviceScanUtil = YZDeviceScanUtil.getYzDeviceScanUtil(context);
      // isSingle becomes true only when the mode argument is an Integer equal to 1; a Long or
      // string value compares false.
      yzDeviceScanUtil.isSingle = call.argument("mode").equals(1);
      result.success("setMode,success");
    } else {
      result.notImplemented();
    }
  }

  @Override
  public void onDetachedFromEngine(FlutterPluginBinding binding) {
    // Static fields keep their values after detach; only the handlers are cleared.
    actionMethodChannel.setMethodCallHandler(null);
    nativeCallBackActionMethodChannel.setMethodCallHandler(null);
  }
}
