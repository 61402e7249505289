/*
 * Bridges Flutter calls to a reader helper. Calls on the method channel are dispatched by name to
 * a ValderexSreaderUtil got through getInstance, and string messages go back to Dart over a
 * separate event channel. Both registration paths store the application context in the static
 * context field and install a new plugin instance as handler, so shared state lives in statics.
 * The stream's listen and cancel callbacks set and clear the sink that sendEvent writes to, while
 * sendResult answers a pending call's Result. Both log and swallow any exception raised while
 * replying.
 */
package com.example.valderex_flutter_pts_sreader;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.MethodChannel.MethodCallHandler;
import io.flutter.plugin.common.MethodChannel.Result;
import io.flutter.plugin.common.PluginRegistry.Registrar;

import java.util.List;

/**
 * Replies are not sent from onMethodCall itself; the util later calls sendResult with the call's
 * Result, or sendEvent, so sEvents must be set before it runs.
 */
public class ValderexFlutterPtsSreaderPlugin implements FlutterPlugin, MethodCallHandler {
  /**
   * Reassigned at the start of every onMethodCall, so it holds whatever getInstance returned for
   * the latest call.
   */
  ValderexSreaderUtil valderexSreaderUtil;
  /**
   * Static and shared by every instance; the last registration path to run decides its value.
   */
  public static Context context;
  /**
   * Null until Dart starts listening and again after it cancels; sendEvent drops messages while it
   * is null.
   */
  static EventChannel.EventSink sEvents;

  @Override
  public void onAttachedToEngine(@NonNull FlutterPluginBinding flutterPluginBinding) {
    context = flutterPluginBinding.getApplicationContext();
    // Both channel names must match the ones the Dart side opens, or calls and events never
    // arrive.
    final MethodChannel channel = new MethodChannel(flutterPluginBinding.getFlutterEngine().getDartExecutor(), "valderex_flutter_pts_sreader");
    final EventChannel eventChannel = new EventChannel(flutterPluginBinding.getBinaryMessenger(), "valderex_flutter_pts_sreader/stream");  // 流
    // A fresh instance handles calls rather than this one, which works only because context and
    // sEvents are static.
    channel.setMethodCallHandler(new ValderexFlutterPtsSreaderPlugin());
    eventChannel.setStreamHandler(
            new EventChannel.StreamHandler() {
              @Override
              public void onListen(Object arguments, EventChannel.EventSink events) {
                // Only the most recent listener's sink is kept; a new listen replaces the old one.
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
   * Nothing is torn down here, so the handlers and static fields stay as they were.
   */
  @Override
  public void onDetachedFromEngine(@NonNull FlutterPluginBinding binding) {
  }

  // Registration through the older Registrar API; does the same as onAttachedToEngine.
  public static void registerWith(Registrar registrar) {
    context = registrar.context();
    final MethodChannel channel = new MethodChannel(registrar.messenger(), "valderex_flutter_pts_sreader");
    // 流
    final EventChannel eventChannel = new EventChannel(registrar.messenger(), "valderex_flutter_pts_sreader/stream");
    channel.setMethodCallHandler(new ValderexFlutterPtsSreaderPlugin());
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

  @Override
  public void onMethodCall(final MethodCall call, final Result result) {
    // Uses the static context, so a registration path must have run before the first call.
    valderexSreaderUtil = ValderexSreaderUtil.getInstance(context);
    if (call.method.equals("startRead")) {
      final String ip = call.argument("ip");
      // Each call's Result goes along to the util, which answers it; a throw answers it with an
      // error.
      try {
        valderexSreaderUtil.startRead(ip, result);
      } catch (Exception e) {
        e.printStackTrace();
        result.error(call.method, e.toString(), null);
      }
    } else if (call.method.equals("endRead")) {
      final String ip = call.argument("ip");
      try {
        valderexSreaderUtil.endRead(ip, result);
      } catch (Exception e) {
        e.printStackTrace();
        result.error(call.method, e.toString(), null);
      }
    } else if (call.method.equals("connect")) {
      String ip = call.argument("ip");
      try {
        valderexSreaderUtil.Reader_connect(ip, result);
      } catch (Exception e) {
        e.printStackTrace();
        result.error(call.method, e.toString(), null);
      }
    } else if (call.method.equals("connectAndStart")) {
      String ip = call.argument("ip");
      try {
        valderexSreaderUtil.connectAndReader(ip, result);
      } catch (Exception e) {
        e.printStackTrace();
        result.error(call.method, e.toString(), null);
      }
    } else if (call.method.equals("getSetting")) {
      String ip = call.argument("ip");
      try {
        valderexSreaderUtil.getSetting(ip, result);
      } catch (Exception e) {
        e.printStackTrace();
        result.error(call.method, e.toString(), null);
      }
    } else if (call.method.equals("disConnect")) {
      String ip = call.argument("ip");
      try {
        valderexSreaderUtil.disConnect(ip, result);
      } catch (Exception e) {
        e.printStackTrace();
        result.error(call.method, e.toString(), null);
      }
    } else if (call.method.equals("setting")) {
      String ip = call.argument("ip");
      String power = call.argument("power");
      // The unboxing to int and the size calls below need scanTime, antList and powerList to be
      // sent. This branch has no try/catch, so such an exception leaves onMethodCall instead of
      // becoming result.error.
      int scanTime = call.argument("scanTime");
      List<Integer> antList = call.argument("antList");
      List<Integer> powerList = call.argument("powerList");
      Log.i("wenyuan", "antList android--" + antList.size());
      Log.i("wenyuan", "power android--" + power);

      // Copies each list into a primitive array element by element. For example, antList [1, 4]
      // gives antInts {1, 4}, and an empty list gives a zero-length array. The two lists may
      // differ in length.
      int[] antInts = new int[antList.size()];
      int[] powerInts = new int[powerList.size()];
      for (int i = 0; i < antList.size(); i++) {
        antInts[i] = antList.get(i);
        Log.i("wenyuan", "antInts android--" + i + "-----" + antInts[i]);
      }
      for (int i = 0; i < powerList.size(); i++) {
        powerInts[i] = powerList.get(i);
      }
      valderexSreaderUtil.setting(ip, power, scanTime, antInts, powerInts, result);
    } else {
      // Any method name not matched above is reported back to Dart as not implemented.
      result.notImplemented();
    }
  }

  /**
   * A null result is skipped. A throw from success, such as one caused by a second reply to the
   * same call, is logged and not rethrown.
   */
  public static void sendResult(Result result, String msg) {
    Log.i("wenyuan", "android sendResult" + msg);
    try {
      if (result!=null) {
        result.success(msg);
      }
    }catch (Exception e){
      Log.i("wenyuan", "android sendResult Exception" + e.toString());
    }
  }

  /**
   * Has no Result to answer, so it can push any number of messages. Each message is sent only
   * while a listener is attached.
   */
  public static void sendEvent(String msg) {
    try {
      if(sEvents!=null) {
        sEvents.success(msg); // 流推送
      }
    }catch (Exception e){
      Log.i("wenyuan", "android sendEvent Exception" + e.toString());
    }
  }
}
