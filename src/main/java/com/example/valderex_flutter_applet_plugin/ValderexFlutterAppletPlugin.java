/*
 * Bridges Flutter to the DCUniMPSDK mini-program runtime through one method channel and one event
 * channel. onAttachedToEngine registers this handler and an event stream whose sink is kept in a
 * static field, and onMethodCall dispatches each method name to SDK calls and answers through
 * Result. Opened mini programs are tracked in a static list: items are added on open and removed
 * on a close request or the SDK close callback. Calls with an optional appId resolve against this
 * list, falling back to the most recently added item. Mini-program events reach Flutter keyed by
 * their JS callback's hash code, and a later nativeCallback with that code answers and drops the
 * callback; menu and close notifications flow only after init has registered their SDK callbacks.
 */
package com.example.valderex_flutter_applet_plugin;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import io.dcloud.feature.sdk.DCSDKInitConfig;
import io.dcloud.feature.sdk.DCUniMPSDK;
import io.dcloud.feature.sdk.Interface.IDCUniMPOnCapsuleMenuButtontCallBack;
import io.dcloud.feature.sdk.Interface.IDCUniMPPreInitCallback;
import io.dcloud.feature.sdk.Interface.IMenuButtonClickCallBack;
import io.dcloud.feature.sdk.Interface.IOnUniMPEventCallBack;
import io.dcloud.feature.sdk.Interface.IUniMP;
import io.dcloud.feature.sdk.Interface.IUniMPOnCloseCallBack;
import io.dcloud.feature.sdk.MenuActionSheetItem;
import io.dcloud.feature.unimp.DCUniMPJSCallback;
import io.dcloud.feature.unimp.config.IUniMPReleaseCallBack;
import io.dcloud.feature.unimp.config.UniMPOpenConfiguration;
import io.dcloud.feature.unimp.config.UniMPReleaseConfiguration;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.EventChannel.EventSink;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.MethodChannel.MethodCallHandler;
import io.flutter.plugin.common.MethodChannel.Result;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import org.json.JSONObject;

public class ValderexFlutterAppletPlugin  implements FlutterPlugin, MethodCallHandler {

  private static String CHANNEL_NAME = "com.valderex.method/valderex_flutter_applet_plugin";
  private static String EVENT_NAME = "com.valderex.event/valderex_flutter_applet_plugin";
  private static String TAG = "ValderexFlutterAppletPlugin";
  /**
   * Set in onListen and cleared in onCancel; every emit checks for null, so events raised while
   * Flutter is not listening are dropped.
   */
  private static EventChannel.EventSink sEvents;
  /**
   * Application context from the latest engine attach, used for SDK calls and for building the
   * second-engine activity intent.
   */
  private static Context context;
  /**
   * Holds at most one handle per appId, as enforced by addOpenItem; its last element is what
   * getActiveUniMPAppid and getOpenItem treat as the active mini program.
   */
  private static List<IUniMP> mOpenList = new ArrayList();
  private static String mRecordFuntype = "";
  private static Handler mRecordHander = new Handler(){
    @Override
    public void handleMessage(@NonNull Message msg) {
      mRecordFuntype = "";
    }
  };
  /// The MethodChannel that will the communication between Flutter and native Android
  ///
  /// This local reference serves to register the plugin with the Flutter Engine and unregister it
  /// when the Flutter Engine is detached from the Activity
  private MethodChannel channel;
  /**
   * Pending JS callbacks keyed by callback.hashCode(); an entry is added per forwarded event,
   * removed when Flutter answers through nativeCallback, and emptied by init.
   */
  private HashMap<Integer,DCUniMPJSCallback> mCallBackMap = new HashMap<Integer,DCUniMPJSCallback>();

  @Override
  public void onAttachedToEngine(@NonNull FlutterPluginBinding flutterPluginBinding) {
    channel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), CHANNEL_NAME);
    channel.setMethodCallHandler(this);
    // Stored statically, so the last attached engine's application context is used by all
    // instances.
    context =  flutterPluginBinding.getApplicationContext();
    new EventChannel(flutterPluginBinding.getBinaryMessenger(), EVENT_NAME)
            .setStreamHandler(
                    new EventChannel.StreamHandler() {

                      @Override
                      public void onListen(Object arguments, EventSink events) {
                        Log.w(TAG, "android adding listener");
                        sEvents = events;

                      }

                      @Override
                      public void onCancel(Object arguments) {
                        Log.w(TAG, "android cancelling listener");
                        sEvents = null;
                      }
                    });

  }

  /**
   * Ignores null handles and keeps the first handle for an appId, so opening "A" twice leaves the
   * original item in place and in its original list position.
   */
  private void addOpenItem(String appId, IUniMP item){
    if(item == null){
      return;
    }
    boolean exist = false;
    for(int index = 0; index < mOpenList.size(); index++){
      if(mOpenList.get(index).getAppid().equals(appId)){
        exist = true;
        break;
      }
    }
    if(!exist){
      mOpenList.add(item);
    }
  }

  private void deleteOpenItem(String appId){
    for(int index = 0; index < mOpenList.size(); index++){
      if(mOpenList.get(index).getAppid().equals(appId)){
        mOpenList.remove(index);
      }
    }
  }

  /**
   * Resolution order: a non-empty appId returns only an exact match, with no fallback; a null or
   * empty appId, or no appId key at all, returns the last added item. Null is returned when
   * nothing matches or the list is empty.
   */
  private IUniMP getOpenItem(@NonNull MethodCall call){
    if(call.hasArgument("appId")){
      String appId = call.argument("appId");
      if(!TextUtils.isEmpty(appId)){
        for(int index = 0; index < mOpenList.size(); index++){
          if(mOpenList.get(index).getAppid().equals(appId)){
            return mOpenList.get(index);
          }
        }
      }
      else if(!mOpenList.isEmpty()){
        return mOpenList.get(mOpenList.size() - 1);
      }
    }
    else if(!mOpenList.isEmpty()){
      return mOpenList.get(mOpenList.size() - 1);
    }
    return null;
  }


  @Override
  public void onMethodCall(@NonNull MethodCall call, @NonNull Result result) {
    // Answers with the OS release string, for example "Android 13".
    if (call.method.equals("getPlatformVersion")) {
      result.success("Android " + Build.VERSION.RELEASE);
    }
    else if(call.method.equals("init")){
      // enableBackground and isFromRecents are not checked here but are unboxed into init's
      // boolean parameters.
      if(call.hasArgument("sheetItems") && call.hasArgument("menuFontSize")
              && call.hasArgument("menuFontColor") && call.hasArgument("capsule")){
        boolean needMenu = (Boolean) call.argument("capsule");
        this.init(call.argument("sheetItems"), call.argument("menuFontSize"), call.argument("menuFontColor"),
                needMenu, call.argument("enableBackground"), call.argument("isFromRecents"));
        // Answered right after initialize is requested; the SDK's own init outcome is only logged
        // in onInitFinished.
        result.success(null);
      }
    }

    else if(call.method.equals("openUniMP")){
      if(call.hasArgument("appId") && call.hasArgument("redirectPath") && call.hasArgument("arguments")){
        String appid = call.argument("appId");
        String path = call.argument("redirectPath");
        HashMap extraData = call.argument("arguments");
        Log.d("----->","openApplet");
        // An empty appId is rejected before any SDK call is made.
        if(TextUtils.isEmpty(appid)){
          result.success(false);
          return;
        }
        IUniMP item;
        try {
          // Three open modes: no path opens the default page and ignores extra data; a path
          // without data sets only the path; a path with data also passes the map converted to
          // JSONObject as extraData.
          if(TextUtils.isEmpty(path)){
            item = DCUniMPSDK.getInstance().openUniMP(context, appid);
          }
          else if(extraData == null || extraData.isEmpty()){
            UniMPOpenConfiguration configuration = new UniMPOpenConfiguration();
            configuration.path = path;
            item = DCUniMPSDK.getInstance().openUniMP(context, appid, configuration);
          }
          else{
            JSONObject extra = YzJsonMapUtils.toJson(extraData);
            UniMPOpenConfiguration configuration = new UniMPOpenConfiguration();
            configuration.path = path;
            configuration.extraData = extra;
            item = DCUniMPSDK.getInstance().openUniMP(context, appid, configuration);
          }
          // Recorded so later calls without an appId target this mini program.
          addOpenItem(appid, item);
          Log.d("----->","打开小程序成功");
          result.success(true);
        } catch (Exception e) {
          Log.d("----->","打开小程序失败");
          e.printStackTrace();
          result.success(false);
        }
      }

    }
    else if(call.method.equals("releaseAppResourceToRunPathWithAppid")){
      if(call.hasArgument("appId") && call.hasArgument("wgtPath")) {
        String appId = call.argument("appId");
        String wgtPath = call.argument("wgtPath");
        UniMPReleaseConfiguration configuration = new UniMPReleaseConfiguration();
        configuration.wgtPath = wgtPath;
        Log.d("----->","开始资源释放");
        // The release runs asynchronously, and Flutter's result is answered only inside this
        // callback.
        DCUniMPSDK.getInstance().releaseWgtToRunPath(appId, configuration, new IUniMPReleaseCallBack() {
          @Override
          public void onCallBack(int code, Object pArgs) {
            //释放结果，1 表示成功
            if (code == 1) {
              Log.d("----->","资源释放成功");
              result.success(true);
            } else {
              Log.d("----->","资源释放失败");
              result.success(false);
            }
          }
        });
      }
    }
    else if(call.method.equals("isExistsApp")){
      if(call.hasArgument("appId")){
        String appId = call.argument("appId");
        if(TextUtils.isEmpty(appId)){
          result.success(false);
        }
        else{
          // An empty appId answers false without asking the SDK.
          result.success(DCUniMPSDK.getInstance().isExistsApp(appId));
        }

      }
    }
    else if(call.method.equals("getActiveUniMPAppid")){
      // Uses the last tracked item and answers "" when nothing is open.
      IUniMP item = null;
      if(!mOpenList.isEmpty()){
        item = mOpenList.get(mOpenList.size() - 1);
      }
      if(item == null){
        result.success("");
      }
      else{
        result.success(item.getAppid());
      }
    }
    else if(call.method.equals("getCurrentPageUrl")){
      IUniMP openItem = getOpenItem(call);
      if(openItem == null){
        result.success("");
      }
      else{
        result.success(openItem.getCurrentPageUrl());
      }
    }
    else if(call.method.equals("getAppRunPathWithAppid")){
        // Ignores any appId argument and returns the SDK base path for the context.
        result.success(DCUniMPSDK.getInstance().getAppBasePath(context));
    }
    else if(call.method.equals("isRuning")){
      IUniMP openItem = getOpenItem(call);
      if(openItem == null){
        result.success(false);
      }
      else{
        result.success(openItem.isRuning());
      }
    }
    else if(call.method.equals("showWithCompletion")){
      IUniMP openItem = getOpenItem(call);
      if(openItem == null){
        result.success(false);
      }
      else{
        result.success(openItem.showUniMP());
      }
    }
    else if(call.method.equals("hideWithCompletion")){
      IUniMP openItem = getOpenItem(call);
      if(openItem == null){
        result.success(false);
      }
      else{
        result.success(openItem.hideUniMP());
      }
    }
    else if(call.method.equals("closeUniMP")){
      IUniMP openItem = getOpenItem(call);
      if(openItem == null){
        result.success(false);
      }
      else{
        // Removed from the list before closing, so it stops being the active item even if
        // closeUniMP reports false.
        deleteOpenItem(openItem.getAppid());
        result.success(openItem.closeUniMP());
      }
    }
    else if(call.method.equals("getUniMPVersionInfoWithAppid")){
        // Answers null for an empty appId, a missing version JSON, or a failed conversion.
        String appId = call.argument("appId");
      if(TextUtils.isEmpty(appId)){
        result.success(null);
      }
      else{
        JSONObject json = DCUniMPSDK.getInstance().getAppVersionInfo(appId);
        try{
          if(json == null){
            result.success(null);
          }
          else{
            // Converted with Gson, so numeric fields arrive in Flutter as doubles.
            Map<String,Object> info = YzJsonMapUtils.toMap(json);
            result.success(info);
          }
        }catch (Exception e){
          result.success(null);
        }

      }
    }
    else if(call.method.equals("sendUniMPEvent")){
      IUniMP openItem = getOpenItem(call);

      // Does nothing when no item resolves, a key is missing or data is null, yet always answers
      // success(null).
      if(openItem != null && call.hasArgument("event")&&call.hasArgument("data")){
        String event = call.argument("event");
        Map<String, Object> data = call.argument("data");
        if(data != null){
          JSONObject json = YzJsonMapUtils.toJson(data);
          openItem.sendUniMPEvent(event, json);
        }
      }
      result.success(null);
    }
    else if (call.method.equals("setOnUniMPEventCallBack")) {
      DCUniMPSDK.getInstance().setOnUniMPEventCallBack(new IOnUniMPEventCallBack() {
        @Override
        public void onUniMPEventReceive(String appId, String event, Object data, DCUniMPJSCallback callback) {
          // Uses the same lock as nativeCallback, so storing and removing callbacks never
          // interleave.
          synchronized(ValderexFlutterAppletPlugin.this) {
            if (data instanceof Map) {
              String funtype = (String)((Map) data).get("funType");
//调用原生 首先插入callback
              mCallBackMap.put(callback.hashCode(), callback);
              // Flutter's standard codec has no BigDecimal type, so numbers are turned into
              // doubles before emitting.
              convertBigDecimalToDouble((Map<String, Object>) data);
              Map<String, Object> send = new HashMap<>();
              send.put("type", YZDataType.TYPE_APPLET_DATA);
              send.put("appId", appId);
              send.put("event", event);
              send.put("data", data);
              send.put("hashCode", callback.hashCode());
              if (sEvents != null) {
                sEvents.success(send);
              }
              Log.i(TAG, "***** send map=" + send.toString());
            } else {
              // Non-map data is neither forwarded nor stored, so its JS callback is never
              // answered.
              Log.e(TAG, "*********** not map **************");
            }
          }
        }
      });
      result.success(null);
    } else if (call.method.equals("nativeCallback")) {
      synchronized (this) {
        Integer iHashCode = call.argument("hashCode");
        DCUniMPJSCallback dcUniMPJSCallback = null;
        // Without a usable hashCode, no callback is found and the call only answers success(null).
        if (call.hasArgument("hashCode") && iHashCode != null) {
          Log.i(TAG, "===== hashCode=" + iHashCode.intValue());
          dcUniMPJSCallback = mCallBackMap.get(iHashCode);
        }
        if (dcUniMPJSCallback != null) {
          if (call.hasArgument("data") && call.hasArgument("event")) {
            // Forwards the whole argument map minus hashCode; for example {hashCode: 123, event:
            // "e", data: {...}} becomes JSON {"event":"e","data":{...}}.
            Map<String, Object> data = (Map<String, Object>)call.arguments;
            if (data != null && !data.isEmpty()) {
              data.remove("hashCode");
              JSONObject json = YzJsonMapUtils.toJson(data);
              // The callback is kept alive on the SDK side, but its map entry is removed just
              // below, so each one is answered at most once through this path.
              dcUniMPJSCallback.invokeAndKeepAlive(json);
            }
          }
          // Removed even when event or data is missing, which drops the callback without answering
          // it.
          mCallBackMap.remove(iHashCode);
        }
      }
      result.success(null);
    }
    else if(call.method.equals("openUniMPNativePage")){
      if(call.hasArgument("named")){
        String named = call.argument("named");
        if(named == null){
          result.success(null);
          return;
        }
        // Delay in milliseconds before the native page is launched.
        int delay = call.argument("delay");
        IUniMP openItem = getOpenItem(call);
        if(openItem == null){
          result.success(null);
          return;
        }
        else{
          // The target route travels as the "url" extra and the activity is started inside the
          // resolved mini program's task.
          Intent intent = new Intent(context, UniAppFlutterActivity.class);
          intent.putExtra("url",named);
          new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
              DCUniMPSDK.getInstance().startActivityForUniMPTask(openItem.getAppid(), intent);
              Log.d("----->","启动第二引擎");
            }
          }, delay);
        }
      }
      // Answered immediately, before the delayed launch runs.
      result.success(null);
    }
    else if(call.method.equals("initSecondEngine")){
      // Creates engines for the first two cached engine ids.
      FlutterEngineGroupManager.newInstance(context).createEngine(context, FlutterEngineGroupManager.engineCacheIds.get(0));
      FlutterEngineGroupManager.newInstance(context).createEngine(context, FlutterEngineGroupManager.engineCacheIds.get(1));
      result.success(null);
    }
    else {
      result.notImplemented();
    }
  }

  /**
   * Converts values in place, recursing into nested maps and lists. Example: {"a": 1.5,
   * "b": {"c": [2]}} as BigDecimals becomes 1.5 and 2.0 as doubles.
   */
  private static void convertBigDecimalToDouble(Map<String, Object> map){
    // setValue changes values without a structural change, so iterating the entry set stays valid.
    for (Map.Entry<String, Object> entry : map.entrySet()) {
      Object value = entry.getValue();
      if (value instanceof BigDecimal) {
        entry.setValue(((BigDecimal) value).doubleValue());
      } else if (value instanceof Map) {
        convertBigDecimalToDouble((Map<String, Object>) value);
      } else if (value instanceof List) {
        convertBigDecimalToDouble((List<Object>) value);
      }
    }
  }

  /**
   * ListIterator.set replaces elements in place for the same reason, keeping nested lists and maps
   * at any depth converted.
   */
  private static void convertBigDecimalToDouble(List<Object> list){
    for (ListIterator<Object> it = list.listIterator(); it.hasNext(); ) {
      Object value = it.next();
      if (value instanceof BigDecimal) {
        it.set(((BigDecimal) value).doubleValue());
      } else if (value instanceof Map) {
        convertBigDecimalToDouble((Map<String, Object>) value);
      } else if (value instanceof List) {
        convertBigDecimalToDouble((List<Object>) value);
      }
    }
  }

  public void init(HashMap<String,String> appItems, int fontSize, String fontColor, boolean capsule, boolean background, boolean isFromRecents) {
    Log.i(TAG,"------ INIT -----------");
    // Drops callbacks still waiting from before re-initialisation; their JS side gets no answer.
    mCallBackMap.clear();

    List<MenuActionSheetItem> items = new ArrayList<MenuActionSheetItem>();
    // One menu item is built per map entry, with key and value passed in that order; map iteration
    // order sets the item order.
    for(Map.Entry<String, String> one: appItems.entrySet()) {
      items.add(new MenuActionSheetItem(one.getKey(), one.getValue()));
    }
    // The font size gets a px suffix, so 14 becomes "14px".
    DCSDKInitConfig config = new DCSDKInitConfig.Builder()
            .setCapsule(capsule)
            .setMenuDefFontSize(Integer.toString(fontSize)+"px")
            .setMenuDefFontColor(fontColor)
            .setMenuDefFontWeight("normal")
            .setMenuActionSheetItems(items)
            .setEnableBackground(background)
            .setUniMPFromRecents(isFromRecents)
            .build();
    DCUniMPSDK.getInstance().initialize(context, config, new IDCUniMPPreInitCallback() {
      @Override
      public void onInitFinished(boolean code) {//true:初始化成功，false：初始化错误
        Log.i(TAG, "onInitFinished----"+code);
      }
    });
    // Menu item clicks reach Flutter as TYPE_MENU_ITEM events carrying the app id and item id.
    DCUniMPSDK.getInstance().setDefMenuButtonClickCallBack(new IMenuButtonClickCallBack() {
      @Override
      public void onClick(String appid, String id) {
        Map<String, Object> data = new HashMap<>();
        data.put("type", YZDataType.TYPE_MENU_ITEM);
        data.put("appid", appid);
        data.put("id", id);
        if (sEvents != null) {
          sEvents.success(data);
        }
      }
    });
    // Capsule button clicks reach Flutter as TYPE_MENU events carrying only the app id.
    DCUniMPSDK.getInstance().setCapsuleMenuButtonClickCallBack(new IDCUniMPOnCapsuleMenuButtontCallBack() {
      @Override
      public void menuButtonClicked(String appid) {
        Map<String, Object> data = new HashMap<>();
        data.put("type", YZDataType.TYPE_MENU);
        data.put("appid", appid);
        if (sEvents != null) {
          sEvents.success(data);
        }
      }
    });
    DCUniMPSDK.getInstance().setUniMPOnCloseCallBack(new IUniMPOnCloseCallBack() {
      @Override
      public void onClose(String appid) {
        // Keeps the tracked list in step when a mini program closes on its own, before telling
        // Flutter.
        deleteOpenItem(appid);
        Map<String, Object> data = new HashMap<>();
        data.put("type", YZDataType.TYPE_CLOSE);
        data.put("appid", appid);
        if (sEvents != null) {
          sEvents.success(data);
        }
      }
    });
  }
  @Override
  public void onDetachedFromEngine(@NonNull FlutterPluginBinding binding) {
    // Only the method handler is detached; the static sink, context and open list remain.
    channel.setMethodCallHandler(null);
  }
}
