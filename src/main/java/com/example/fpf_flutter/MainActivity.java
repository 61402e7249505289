/*
 * Bridges a Flutter UI to a handheld UHF RFID reader. Flutter sends "rfid#..." calls on
 * YzUhfPlugin.actionMethodChannel, the handler dispatches them to init, mode, read and stop
 * methods, and results go back through HandHeldHelper.nativeToFlutter. Reader work (power setting,
 * single reads, continuous inventory) runs as Messages on one HandlerThread, while found tags are
 * posted to the main looper through handlerUI before reaching Flutter. Volatile flags shared by
 * both threads (isStopReadTags, readTagsStops, isUhfSetting, isReadingSingleTag) coordinate
 * stopping, and readTagList filters out tags already seen. Lifecycle callbacks re-init the reader
 * on resume while in the read view and release it on stop and destroy.
 */
package com.example.fpf_flutter;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import com.example.fpf_flutter.helper.EasyPermissionsHelper;
import com.example.fpf_flutter.util.GsonUtil;
import com.rscja.deviceapi.RFIDWithUHF;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugins.GeneratedPluginRegistrant;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

import yz.yz_loading.YzLoadingPlugin;
import yz.yz_uhf.HandHeldHelper;
import yz.yz_uhf.TagInfoModel;
import yz.yz_uhf.YzUhfPlugin;

public class MainActivity extends FlutterActivity implements EasyPermissions.PermissionCallbacks {

  private static String TAG = "haover";

  /**
   * All of these are requested as one group; onPermissionsGranted compares this array's length
   * with the granted count to decide whether to ask again.
   */
  public  String[] appPermissions = {//所需权限
          Manifest.permission.ACCESS_COARSE_LOCATION,
          Manifest.permission.ACCESS_FINE_LOCATION,
          Manifest.permission.WRITE_EXTERNAL_STORAGE,
          Manifest.permission.READ_EXTERNAL_STORAGE,
          Manifest.permission.READ_PHONE_STATE,
          Manifest.permission.CAMERA,
          Manifest.permission.BLUETOOTH,
          Manifest.permission.BLUETOOTH_ADMIN,
  };
  /**
   * Request code passed to EasyPermissions; both permission callbacks act only on results carrying
   * it.
   */
  public static final int REQUEST_APP_PERMISSIONS = 2019;


  public RFIDWithUHF rfidWithUHF;

  /**
   * Values stored in readMode by setSingleTagMode and setTagsMode.
   */
  public static final int SINGLE_MODE = 1;
  public static final int MASS_MODE = 3;

  /**
   * Message what codes shared by both handlers: on threadHandler ACTION_READ_TAGS carries the stop
   * count in arg1, on handlerUI it carries a TagInfoModel in obj.
   */
  public static final int ACTION_READ_SINGLE_TAG = 241;
  public static final int ACTION_READ_TAGS = 242;

  /**
   * Handled only by handlerUI, which forwards the tag as rfid#receive_not_ok_tag.
   */
  public static final int ACTION_READ_NOT_OK_TAG = 243;
  /**
   * Mode messages carry the clamped power in arg1 for setPower on the reader thread.
   */
  public static final int ACTION_SINGLE_MODE = 244;
  public static final int ACTION_MASS_MODE = 245;

  private int readMode = SINGLE_MODE;
  /**
   * True means no inventory loop is running; set by init, resume and every stop, and cleared only
   * inside readTags after startInventoryTag succeeds.
   */
  private volatile boolean isStopReadTags; //控制读取标签标识
  // Counts the stops; a mass read queued before a later stop ends as soon as it starts.
  private volatile int readTagsStops;

  /**
   * Built lazily on the main looper in doInUIThread and kept for the activity's life.
   */
  private Handler handlerUI;
  /**
   * Both are created lazily by doInThread and nulled by releaseThread, so a freed reader gets a
   * fresh thread on the next command.
   */
  private Handler threadHandler;
  private HandlerThread handlerThread;

  /**
   * Combined with a non-null rfidWithUHF in isInitUhfSuccess and canOperateUhf; set from InitTask
   * or from re-applying the read tag type.
   */
  private boolean isInitRFRIDSuccess = false;//标识UHF初始化是否成功

  /**
   * Synchronized because isTagReaded adds to it on the reader thread while channel calls clear or
   * remove entries on the main thread; contains and remove rely on TagInfoModel equality.
   */
  private List<TagInfoModel> readTagList;

  /**
   * Set before a single read is queued and cleared in readSingleTagFinish; onKeyUp checks it
   * together with isUhfSetting.
   */
  private volatile boolean isReadingSingleTag;//标记是否在读单个标签的状态

  private SoundPool soundPool;
  private float volumeRatio;
  private int SOUND_TYPE_OK_ID,SOUND_TYPE_ERROR_ID;
  private AudioManager audioManager;

  /**
   * Set by initUhfCallBack, cleared by stopReadUhf; mode and read calls from Flutter are ignored
   * while it is false.
   */
  private boolean isInReadView = false;
  private volatile boolean isUhfSetting;
  /**
   * Reset to 4 by toDefaultReadTagType and handed to HandHeldHelper both to configure the reader
   * and to convert raw reads into TagInfoModel.
   */
  private volatile int currentReadTagType;


  /**
   * 请求权限授权
   */
  private void requestPermissions(){
    // Prompts only when at least one permission is still missing.
    if(!EasyPermissionsHelper.hasPermissions(this,appPermissions)) {
      EasyPermissionsHelper.requestPermissions(this, "请同意以下权限才能正常使用！", REQUEST_APP_PERMISSIONS, appPermissions);
    }
  }

  @Override
  public void onPermissionsGranted(int requestCode, List<String> perms) {
    // Asks again unless every permission came back in one grant for this request; for example 6 of
    // 8 granted triggers a new prompt.
    if(perms.size()>0) {
      if(REQUEST_APP_PERMISSIONS != requestCode || appPermissions.length != perms.size()){
        EasyPermissionsHelper.requestPermissions(this, "请同意以下权限才能正常使用！", REQUEST_APP_PERMISSIONS, appPermissions);
      }
    }else{
      EasyPermissionsHelper.requestPermissions(this, "请同意以下权限才能正常使用！", REQUEST_APP_PERMISSIONS, appPermissions);
    }
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    // EasyPermissions sorts the results and calls onPermissionsGranted and onPermissionsDenied on
    // this activity.
    EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
  }

  @Override
  public void onPermissionsDenied(int requestCode, List<String> perms) {
    // Any denied permission from this request shows a toast and closes the activity.
    if(REQUEST_APP_PERMISSIONS == requestCode) {
      if(perms.size()>0) {
        Toast.makeText(getApplicationContext(), "需要您同意相关权限才能正常使用", Toast.LENGTH_LONG).show();
        finish();
      }
    }
  }

  @Override
  public void configureFlutterEngine(@NonNull FlutterEngine flutterEngine) {
    GeneratedPluginRegistrant.registerWith(flutterEngine);
    // Runs after plugin registration, so the channel handler is installed on YzUhfPlugin's channel
    // once the engine's plugins are registered.
    appOnCreate();
  }


  @Override
  protected void onStart() {
    super.onStart();
  }

  @Override
  protected void onStop() {
    // Reader release runs before the platform's own stop handling.
    appOnStop();
    super.onStop();
  }

  @Override
  protected void onResume() {
    super.onResume();
    appOnResume();
  }

  @Override
  protected void onDestroy() {
    appOnDestroy();
    super.onDestroy();
  }


  @Override
  public boolean onKeyUp(int keyCode, KeyEvent event) {
    Log.v("zxxk","key up");
    // While a setting is in progress and a single read is pending, the key goes to default
    // handling instead of triggering another read.
    if(isUhfSetting && isReadingSingleTag){
      return super.onKeyUp(keyCode, event);
    }
    // 手持机的扫描按键
    if(keyCode == 139 ||  keyCode == 280 ){
      if(canOperateUhf()) {
        HandHeldHelper.nativeToFlutter("rfid#click_read_btn", "");
      }
      return true;
    }
    return super.onKeyUp(keyCode, event);
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Back closes the loading dialog instead of leaving the screen while it is shown.
    if(keyCode == KeyEvent.KEYCODE_BACK && YzLoadingPlugin.getInstance().isShowing(this)){
      YzLoadingPlugin.getInstance().hidePigProgressDialog();
      return true;
    }
    return super.onKeyDown(keyCode, event);
  }

  private void appOnCreate(){

    // Every known case answers result.success before doing the work, so the Flutter call completes
    // whatever the reader does; unknown methods get notImplemented.
    YzUhfPlugin.actionMethodChannel.setMethodCallHandler(new    MethodChannel.MethodCallHandler() {
      @Override
      public void onMethodCall(final MethodCall call, MethodChannel.Result result) {

        final String method = call.method;
        Log.v("zxxm",">>>mehod="+method);
        switch (method){

          case "rfid#tags_mode":{
            result.success(true);
            if(isInReadUhfView()){
              // toPower maps missing or non-positive values to -1, which makes the mode setters
              // skip setPower and only hide the dialog.
              setTagsMode(toPower(call.arguments));
            }
          }
          break;

          case "rfid#single_tag_mode":{
            result.success(true);
            if(isInReadUhfView()){
              setSingleTagMode(toPower(call.arguments));
            }
          }
          break;

          case "rfid#stop_read_tags":{
            result.success(true);
            // Stops only the inventory loop; stop_read_rfid below also leaves the read view so
            // later read calls are ignored.
            stopReadTagsAction();
          }
          break;

          case "rfid#stop_read_rfid":{
            result.success(true);
            stopReadUhf();
          }
          break;

          case "rfid#free_rfid":{
            result.success(true);
            freeUhf();
          }
          break;

          case "rfid#single_tag":{
            result.success(true);
            if(isInReadUhfView()) {
              readSingleTagAction();
            }
          }
          break;

          case "rfid#tags":{
            result.success(true);
            if(isInReadUhfView()) {
              readTagsAction();
            }
          }
          break;

          case "rfid#clear_readed_tags":{
            result.success(true);
            clearReadTagList();
          }
          break;

          case "rfid#init":{
            result.success(true);
            // The argument is a JSON list of tags Flutter already holds; initUHF seeds readTagList
            // with it so they count as duplicates.
            List<TagInfoModel> listTags = GsonUtil.toListClass((String)call.argument("KEY_READED_TAG_LIST"),TagInfoModel.class);
            initUHF(listTags);
          }
          break;

          case "rfid#remove_tag":{
            result.success(true);
            // Removing a tag from readTagList lets it be reported again on a later read.
            removeTag(GsonUtil.toBean((String)call.arguments,TagInfoModel.class));
          }
          break;

          case "rfid#is_hand_held":{
            result.success(HandHeldHelper.isHandHeld());
          }
          break;

          default:{
            result.notImplemented();
          }

        }

      }
    });

    // Cleared here so canOperateUhf stays false until an rfid#init call completes.
    isInitRFRIDSuccess = false;

    initSound();

    requestPermissions();
  }


  private void appOnResume(){
    // Reinitializes only when the read view was active; otherwise Flutter must send rfid#init.
    if(isInReadUhfView()){
      appResumeInitUhf();
    }
  }

  private void appOnStop(){
    isUhfSetting = true;

    dismissUhfProgressDialog();

    // onStop runs on the main thread, so runOnUiThread executes this block immediately, while
    // isUhfSetting is still true.
    this.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        Log.v("zxxtag","stop");
        stopReadTags();

        HandHeldHelper.nativeToFlutter("rfid#app_stop","");
        try {
          // Waits 100 ms on the main thread after notifying Flutter, then frees the reader.
          Thread.sleep(100);
          freeUhf();
        }catch(Exception e){
          Log.v("zxxe","appOnStop>>>>>>>>>e="+e);
        }
      }
    });



    isUhfSetting = false;
  }


  private void appOnDestroy(){
    //释放UHF资源
    freeUhf();
    // Releases the sounds loaded in initSound.
    soundPool.release();
  }


  /**
   * 初始化UHF实例
   */
  public void initUHF(List<TagInfoModel> list){
    showUhfProgressDialog("正在初始化...");
    // Marking no inventory as running keeps stopReadTags from calling stopInventory on a reader
    // that is not inventorying.
    isStopReadTags = true;
    isUhfSetting = false;

    toDefaultReadTagType();

    // Flutter's list replaces any previous entries, so duplicates are judged against what Flutter
    // currently holds.
    if(readTagList == null){
      readTagList = Collections.synchronizedList(new ArrayList<>());
    }else {
      readTagList.clear();
    }
    if(list != null) {
      readTagList.addAll(list);
    }

    // An already initialized reader is not re-initialized; only the default read tag type is
    // applied again before reporting back.
    if(isInitUhfSuccess()){
      isInitRFRIDSuccess = changeReadTagTypeMode(currentReadTagType);
      if(!isInitRFRIDSuccess){
        showInitReadErrorHint();
      }
      //初始化回调
      initUhfCallBack(isInitUhfSuccess());
      return;
    }

    try {

      // If getInstance throws, the callback reports the current flag, which is false unless an
      // earlier init succeeded.
      rfidWithUHF = RFIDWithUHF.getInstance();

    } catch (Exception ex) {
      Log.e("zxxe", "init " + ex.toString());
      dismissUhfProgressDialog();
      //初始化回调
      initUhfCallBack(isInitUhfSuccess());
      return;
    }
    if (rfidWithUHF != null) {
      //执行初始化
      new InitTask().execute();
    }
  }

  /**
   * Unlike initUHF, always re-initializes the reader and keeps readTagList untouched.
   */
  private void appResumeInitUhf(){
    showUhfProgressDialog("正在初始化...");
    isStopReadTags = true;
    isInitRFRIDSuccess = false;
    isUhfSetting = false;
    toDefaultReadTagType();

    try {

      rfidWithUHF = RFIDWithUHF.getInstance();

    } catch (Exception ex) {
      Log.e("zxxe", "init " + ex.toString());
      dismissUhfProgressDialog();
      //初始化回调
      initUhfCallBack(isInitUhfSuccess());
      return;
    }
    if (rfidWithUHF != null) {
      //执行初始化
      new InitTask().execute();
    }

  }

  /**
   * Resets the tag type and leaves the read view before stopping, so keys and channel reads are
   * ignored afterwards.
   */
  private void stopReadUhf(){
    toDefaultReadTagType();
    isInReadView = false;
    stopReadTags();
  }

  /**
   * 释放UHF资源
   */
  public void freeUhf(){
    //释放资源
    dismissUhfProgressDialog();

    // Stopping first lets a running readTags loop exit so releaseThread's join can return.
    stopReadTags();

    releaseThread();

    if(rfidWithUHF != null){
      // The reference is nulled after free, so isInitUhfSuccess and canOperateUhf report false
      // until the next init.
      boolean flag = rfidWithUHF.free();
      rfidWithUHF = null;
      Log.v("zxxinit", ">>>>>free uhf ="+flag);
    }

  }


  /**
   * 初始化调用回调
   */
  private void initUhfCallBack(boolean isSuccess){
    // The parameter is only logged; Flutter receives isInitRFRIDSuccess as the string "true" or
    // "false".
    Log.v("zxxrfid", "initUhfCallBack>>>>"+isSuccess);
    this.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        HandHeldHelper.nativeToFlutter("rfid#init_callback",""+isInitRFRIDSuccess);
        dismissUhfProgressDialog();
      }
    });

    // Enters the read view even when init failed; canOperateUhf still blocks reads through
    // isInitRFRIDSuccess.
    isInReadView = true;
  }


  /**
   * 释放子线程资源
   */
  private void releaseThread(){
    if(handlerThread != null ){
      // quit drops pending messages, and join waits for a running loop to end, so freeUhf frees
      // the reader after it. Nulling both fields makes the next doInThread build a fresh thread
      // and handler.
      handlerThread.getLooper().quit();
      try {
        handlerThread.join();
      } catch (InterruptedException e) {
        Thread.currentThread().interrupt();
      }
      handlerThread = null;
      threadHandler = null;
    }
  }



  /**
   * 设置单标签模式
   */
  public void setSingleTagMode(int power){
    // The current inventory is stopped before the power message is queued; otherwise the message
    // would wait behind the read loop on the same looper. For example power 10 becomes
    // ACTION_SINGLE_MODE with arg1 10, then setPower(10) on the reader thread.
    isUhfSetting = true;
    showSetReadModeLoading();
    readMode = SINGLE_MODE;
    stopReadTags();

    Log.v("zxxt","change mode  "+android.os.Process.myPid());

    Log.v("zxxp","set single mode power "+power);

    if(power >0){
      Message msg = Message.obtain();
      msg.what = ACTION_SINGLE_MODE;
      msg.arg1 = power;
      doInThread(msg);
    }else {
      isUhfSetting = false;
      dismissUhfProgressDialog();
    }


  }

  /**
   * 设置多标签模式
   */
  public void setTagsMode(int power){
    // Same sequence as setSingleTagMode but records MASS_MODE and queues ACTION_MASS_MODE.
    isUhfSetting = true;
    showSetReadModeLoading();
    readMode = MASS_MODE;
    stopReadTags();

    Log.v("zxxp","set mass mode power "+power);
    if(power >0){
      Message msg = Message.obtain();
      msg.what = ACTION_MASS_MODE;
      msg.arg1 = power;
      doInThread(msg);
    }else {
      isUhfSetting = false;
      dismissUhfProgressDialog();
    }

  }

  /**
   * 读取单个标签
   */
  public void readSingleTagAction(){
    // Set before queuing so onKeyUp sees the read as pending while the message waits on the reader
    // thread.
    isReadingSingleTag = true;
    showReadingSingleTagLoading();
    Log.v("zxxrfid", "readSingleTagAction  rfidWithUHF=" + rfidWithUHF);
    Message msg = Message.obtain();
    msg.what = ACTION_READ_SINGLE_TAG;
    doInThread(msg);
  }

  /**
   * 读取多个标签
   */
  public void readTagsAction(){
    Log.v("zxxrfid", "readTagsAction  rfidWithUHF=" + rfidWithUHF);
    // stopReadTags increments readTagsStops first, so this message carries the new count: with the
    // count at 5 it becomes 6, and the loop runs only while it stays 6, while an older queued read
    // carrying 5 ends at once.
    stopReadTags();

    Message msg = Message.obtain();
    msg.what = ACTION_READ_TAGS;
    msg.arg1 = readTagsStops;
    doInThread(msg);


  }

  private void setPower(int power){
    Log.v("zxxrfid", "setPower="+power);
    if (rfidWithUHF != null) {
      rfidWithUHF.setPower(power);
    }
  }

  /**
   * Clamps Flutter's power: null, zero or negative give -1, above 30 gives 30, so 45 becomes 30
   * and 20 stays 20; a non-Integer argument throws ClassCastException at the cast.
   */
  private int toPower(Object powerObj){
    Integer power = -1;
    if(powerObj == null)
      return power;
    power = (Integer) powerObj;
    if(power ==null || power <=0){
      power = -1;
    }else if(power>30){ //最大功率为30
      power=30;
    }
    return power;
  }


  /**
   * 在子线程处理读取标签或设置功率和模式
   */
  private void doInThread(Message message){

    if(handlerThread == null) {
      handlerThread = new HandlerThread("uhf_handler_thread");
      handlerThread.start();
    }

    if(threadHandler == null) {
      // Runs each command in arrival order on uhf_handler_thread, so a long inventory loop delays
      // every later message.
      threadHandler = new Handler(handlerThread.getLooper()) {

        @Override
        public void handleMessage(Message msg) {
          super.handleMessage(msg);
          if(msg == null)
            return;

          int msgID = msg.what;
          Log.v("zxxh", "doInThread>>>>"+msgID);
          if(ACTION_READ_SINGLE_TAG == msgID){
            Log.i("zxxrfid", "ACTION_READ_SINGLE_TAG");
            readSingleTag();
          }else if( ACTION_READ_TAGS == msgID){
            Log.v("zxxt","doInThread  "+android.os.Process.myPid());
            readTags(msg.arg1);
          }else if( ACTION_SINGLE_MODE == msgID){
            // The dialog and isUhfSetting are cleared only after setPower, on the reader thread;
            // the dismiss itself is posted to the main thread.
            setPower(msg.arg1);
            dismissUhfProgressDialog();
            isUhfSetting = false;
          }else if( ACTION_MASS_MODE == msgID){
            setPower(msg.arg1);
            dismissUhfProgressDialog();
            isUhfSetting = false;
          }
        }
      };
    }
    //发送命令
    threadHandler.sendMessage(message);
  }


  /**
   * 在主线程更新UI
   */
  private void doInUIThread(Message message){

    // Tags are turned into JSON here on the main thread; mass-mode and not-ok tags also pass to
    // HandHeldHelper.toWrite before Flutter gets them.
    if(handlerUI == null){
      handlerUI = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
          super.handleMessage(msg);
          if(msg == null)
            return;
          int msgID = msg.what;
          Log.v("zxxh", "doInUIThread>>>>"+msgID);

          if(ACTION_READ_SINGLE_TAG == msgID){
            String showStr = GsonUtil.toJson(msg.obj);
            if(!TextUtils.isEmpty(showStr)) {
              HandHeldHelper.nativeToFlutter("rfid#receive_single_tag",showStr);
            }
          }else if( ACTION_READ_TAGS == msgID){
            String showStr = GsonUtil.toJson(msg.obj);
            HandHeldHelper.toWrite(showStr);
            if(!TextUtils.isEmpty(showStr)) {
              HandHeldHelper.nativeToFlutter("rfid#receive_tags",showStr);
            }
          }else if(ACTION_READ_NOT_OK_TAG == msgID) {
            String showStr = GsonUtil.toJson(msg.obj);
            HandHeldHelper.toWrite(showStr);
            if(!TextUtils.isEmpty(showStr)) {
              HandHeldHelper.nativeToFlutter("rfid#receive_not_ok_tag",showStr);
            }
          }
        }
      };
    }

    handlerUI.sendMessage(message);
  }

  /**
   * 读取UHF标签
   */
  private void readSingleTag(){
    // Runs on the reader thread; the inventory call blocks this thread until the reader returns.
    if(canOperateUhf()){
      String[] strUII = rfidWithUHF.inventorySingleTagEPC_TID_USER();
      TagInfoModel infoModel = HandHeldHelper.toTagInfoFromSingleMode(rfidWithUHF,currentReadTagType,strUII);
      if (infoModel != null) {
        // isTagReaded records a new tag as it checks, so the same tag read again is reported as a
        // repeat.
        if(TextUtils.isEmpty(infoModel.getShowTag()) || isTagReaded(infoModel)) { //重复的标签屏蔽掉,不弹结果出来
          showReadRepeatHint();
        }else{
          showReadOKHint();

          Message msg = Message.obtain();
          msg.what = ACTION_READ_SINGLE_TAG;
          msg.obj= infoModel;
          doInUIThread(msg);
        }
      }else{
        //读取失败
        showReadErrorHint();
      }

    }else{
      showInitReadErrorHint();
    }

    // Both run on every path, so Flutter always gets rfid#read_single_tag_finish and the pending
    // flag is cleared even after a failed read.
    dismissUhfProgressDialog();
    readSingleTagFinish();
  }

  /**
   * 读取多个UII
   */
  private void readTags(int stops){

    Log.v("zxxrfid", "readTagList  rfidWithUHF="+rfidWithUHF);

    if(canOperateUhf()) {
      // Starts continuous inventory; found tags are then pulled one at a time with
      // readTagFromBuffer.
      boolean isStartSuccess = rfidWithUHF.startInventoryTag(0, 0);

      if (isStartSuccess) {

        // Cleared only after startInventoryTag succeeds. Until then stopReadTags sees the flag set
        // and never calls stopInventory; such a stop is seen through readTagsStops.
        isStopReadTags = false;
        Log.i("zxxrfid", "ACTION_READ_TAGS");
        // Runs on uhf_handler_thread until isStopReadTags turns true, which the main thread sets,
        // or a stop came after this read was queued; the fields are volatile so those writes are
        // seen here. While this loop runs, every other message on the same looper (mode changes,
        // single reads) waits behind it.
        while (!isStopReadTags && stops == readTagsStops) {
          if (rfidWithUHF != null) {
            // A null or empty conversion simply loops again, so the loop keeps polling the buffer
            // until stopped.
            String[] data = rfidWithUHF.readTagFromBuffer();
            TagInfoModel infoModel = HandHeldHelper.toTagInfoFromMassMode(rfidWithUHF,currentReadTagType,data);
            if (infoModel != null) {
              if(TextUtils.isEmpty(infoModel.getShowTag()) || isTagReaded(infoModel)) { //重复的标签屏蔽掉,不弹结果出来
                continue;
              }
              showReadOKHint();

              Message msg = Message.obtain();
              msg.what = ACTION_READ_TAGS;
              msg.obj= infoModel;
              doInUIThread(msg);

            } else {
              continue;
            }
          } else {
            // A null reader ends the loop; freeUhf itself waits for the loop before it frees the reader.
            isStopReadTags = true;
            break;
          }
        }
        if (!isStopReadTags) {
          // That stop found the flag set, so the inventory is stopped here.
          isStopReadTags = true;
          rfidWithUHF.stopInventory();
        }
      }else{
        // A failed start counts as a stop, raising readTagsStops.
        stopReadTags();
      }

    }else{
      showInitReadErrorHint();
    }

  }

/**
 * 停止读取多个标签
 */
public void stopReadTagsAction(){
  showSetReadTagTypeLoading();
  isUhfSetting = true;
  readTagsStops++;
  if (!isStopReadTags) {
    isStopReadTags = true;
    if (rfidWithUHF != null) {
      rfidWithUHF.stopInventory();
    }
  }
  dismissUhfProgressDialog();
  isUhfSetting = false;
}

  /**
   * 停止读取多个标签
   */
  public void stopReadTags(){
    readTagsStops++;
    if (!isStopReadTags) {
      isStopReadTags = true;
      if (rfidWithUHF != null) {
        rfidWithUHF.stopInventory();
      }
    }
  }

  /**
   * Parses the hex EPC as a number and keeps the last 15 decimal digits; for example decimal
   * 1234567890123456 becomes 234567890123456, while hex FF gives 255, which is too short and
   * returns an empty string. Non-hex input throws NumberFormatException.
   */
  private String changeToYZTag(String localTag){
    if(TextUtils.isEmpty(localTag)) {
      return  "";
    }
    BigInteger bigInteger = new BigInteger(localTag,16);
    localTag = bigInteger.toString(10);
    if(!TextUtils.isEmpty(localTag)){
      int tagLen = localTag.trim().length();
      if(tagLen >= 15) {
        localTag = localTag.trim().substring(tagLen - 15,tagLen);
      }else{
        localTag = "";
      }
    }else{
      localTag = "";
    }
    return localTag;
  }

  private boolean isListValid(){
    return readTagList != null;
  }

  private void clearReadTagList(){
    if(isListValid()){
      readTagList.clear();
    }
  }

  private void removeTag(TagInfoModel infoModel){
    if(infoModel != null){
      if(isListValid()){
        if(readTagList.contains(infoModel)) {
          readTagList.remove(infoModel);
        }
      }
    }
  }

  /**
   * Check and record in one step: a null tag counts as read, and an unseen tag is added and
   * reported as new; a missing list is created with this tag as its first entry.
   */
  private boolean isTagReaded(TagInfoModel infoModel){
    if(infoModel == null)
      return  true;
    if(!isListValid()){
      readTagList = Collections.synchronizedList(new ArrayList<>());
      readTagList.add(infoModel);
      return false;
    }else if(readTagList.contains(infoModel)){
      return true;
    }else{
      readTagList.add(infoModel);
      return false;
    }
  }



  private void showInitReadErrorHint(){
    Toast.makeText(this,"初始化失败，请重新进入界面！",Toast.LENGTH_SHORT).show();
  }

  private void showReadErrorHint(){
    playSound(SOUND_TYPE_ERROR_ID);
    Toast.makeText(this,"读取耳标失败，请靠近耳标！",Toast.LENGTH_SHORT).show();
  }

  private void showReadRepeatHint(){
    playSound(SOUND_TYPE_ERROR_ID);
    Toast.makeText(this,"重复耳标",Toast.LENGTH_SHORT).show();
  }

  private void showReadNotOkHint(){
    playSound(SOUND_TYPE_ERROR_ID);
    Toast.makeText(this,"不合格耳标",Toast.LENGTH_SHORT).show();
  }

  private void showReadOKHint(){
    playSound(SOUND_TYPE_OK_ID);
  }

  /**
   * Maps null to an empty string and trims the rest.
   */
  private String stringNotNull(String str){
    String content = str;
    if(str == null){
      content = "";
    }
    return  content.trim();
  }



  /**
   * 初始化UHF实例任务对象
   */
  public class InitTask extends AsyncTask<String, Integer, Boolean> {

    @Override
    protected void onPreExecute() {
      super.onPreExecute();
    }

    @Override
    protected Boolean doInBackground(String... params) {
      // Runs off the main thread. Both callers execute this task only after checking that
      // rfidWithUHF is non-null, but freeUhf (onStop) may null it meanwhile, so it is read once.
      RFIDWithUHF reader = rfidWithUHF;
      return reader != null && reader.init();
    }

    @Override
    protected void onPostExecute(Boolean result) {
      super.onPostExecute(result);
      dismissUhfProgressDialog();
      Log.v("zxxinit", "0>>>>" + result+">>>>>rfidWithUHF="+rfidWithUHF);
      // The read tag type is applied only after a successful init, and a failure there also marks
      // init as failed.
      isInitRFRIDSuccess = result;

      if(isInitRFRIDSuccess){//初始化成功后再设置读取标签策略
        isInitRFRIDSuccess = changeReadTagTypeMode(currentReadTagType);
      }
      Log.v("zxxinit", "1>>>>" + result+">>>>>rfidWithUHF="+rfidWithUHF);
      if(!isInitRFRIDSuccess){
        showInitReadErrorHint();
      }
      //初始化回调
      initUhfCallBack(isInitUhfSuccess());

    }
  }

  /**
   * 是否成功初始化
   */
  private boolean isInitUhfSuccess(){
    return rfidWithUHF != null && isInitRFRIDSuccess;
  }

  /**
   * 是否可操作UHF
   */
  private boolean canOperateUhf(){
    // Reads need all three: a reader object, a successful init, and an active read view.
    return rfidWithUHF != null && isInitRFRIDSuccess && isInReadView;
  }

  /**
   * 是否在读取界面
   */
  private boolean isInReadUhfView(){
    return isInReadView;
  }

  /**
   * 复位读取标签策略
   */
  private void toDefaultReadTagType(){
    setCurrentReadTagType(4);
  }

  public void setCurrentReadTagType(int currentReadTagType) {
    this.currentReadTagType = currentReadTagType;
  }

  /**
   * Sleeps 500 ms on the calling thread, then switches the reader back to type 4 and records the
   * switch only when it succeeds; a type already at 4 does nothing.
   */
  private void changeToDefaultReadTagTypeModeOnceRead(){
    if(currentReadTagType != 4){
      try {
        isUhfSetting = true;
        Thread.sleep(500);
        if(changeReadTagTypeMode(4))
          toDefaultReadTagType();
        isUhfSetting = false;
      }catch (Exception e){
        Log.v("zxxe","changeToDefaultReadTagTypeModeOnceRead>>>>>>>>>e="+e);
      }
    }
  }

  /**
   * The flag is cleared on the reader thread right away, before Flutter hears of the finish.
   */
  private void readSingleTagFinish(){
    isReadingSingleTag = false;
    this.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        HandHeldHelper.nativeToFlutter("rfid#read_single_tag_finish","");
      }
    });
  }






  /**
   * 读取标签策略对应类型
   */
  private boolean changeReadTagTypeMode(int mode) {
    return HandHeldHelper.changeReadTagTypeMode(rfidWithUHF, mode);
  }

  private void showSetReadModeLoading(){
    showUhfProgressDialog("加载中...");
  }

  private void showSetReadTagTypeLoading(){
    showUhfProgressDialog("加载电子耳标策略...");
  }

  private void showReadingSingleTagLoading(){
    showUhfProgressDialog("正在读取...");
  }

  /**
   * Read and written only inside runOnUiThread blocks, so all access happens on the main thread.
   */
  ProgressDialog uhfProgressDialog;

  private void showUhfProgressDialog(String loadingMsg){
    this.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        // A dialog already showing is reused with the new message; otherwise a new one is built.
        if (uhfProgressDialog == null || !uhfProgressDialog.isShowing()) {
          uhfProgressDialog = new ProgressDialog(MainActivity.this);
        }
        uhfProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        uhfProgressDialog.setMessage(loadingMsg);
        uhfProgressDialog.setCancelable(false);
        uhfProgressDialog.setCanceledOnTouchOutside(false);
        uhfProgressDialog.show();
      }
    });
  }

  private void dismissUhfProgressDialog(){
    this.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        // Nulling after cancel makes the next show build a new dialog.
        if (uhfProgressDialog != null ) {
          try {
            uhfProgressDialog.cancel();
            uhfProgressDialog = null;
          }catch (Exception e){
          }
        }
    }});
  }


  //功率获取
  private int getModePower(int mode){
    // Reads values stored by Flutter's shared_preferences plugin, whose Android keys carry the
    // flutter. prefix; single mode defaults to 10 and any other mode to 30.
    SharedPreferences prefs = getSharedPreferences("FlutterSharedPreferences",MODE_PRIVATE);
    if(ACTION_SINGLE_MODE == mode) {
      return prefs.getInt("flutter.KEY_SINGLE_MODE_POWER",10);
    }
    return prefs.getInt("flutter.KEY_MASS_MODE_POWER",30);
  }

  @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
  private void initSound(){

    // One stream at most, so a new beep can cut off the one playing; load returns sound IDs at
    // once while decoding continues in the background.
    SoundPool.Builder builder = new SoundPool.Builder();
    //传入音频数量
    builder.setMaxStreams(1);
    //AudioAttributes是一个封装音频各种属性的方法
    AudioAttributes.Builder attrBuilder = new AudioAttributes.Builder();
    //设置音频流的合适的属性
    attrBuilder.setLegacyStreamType(AudioManager.STREAM_MUSIC);
    //加载一个AudioAttributes
    builder.setAudioAttributes(attrBuilder.build());

    soundPool = builder.build();
    SOUND_TYPE_OK_ID = soundPool.load(this, R.raw.barcodebeep, 1);//返回一个int型的soundID供play(int soundID, float leftVolume, float rightVolume,int priority, int loop, float rate)方法进行播放
    SOUND_TYPE_ERROR_ID = soundPool.load(this, R.raw.serror, 1);

    audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);


  }

  /**
   * 播放音频
   *
   */
  public void playSound(int soundId) {
    // Plays at the music stream's current share of its maximum, for example volume 6 of 15 gives
    // 0.4 on both channels, with priority 1, no loop and normal rate.
    float mStreamVolumeMax = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    float mStreamVolumeCurrent = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    volumeRatio = mStreamVolumeCurrent / mStreamVolumeMax;
    try {
      soundPool.play(soundId, volumeRatio, volumeRatio, 1, 0, 1f);
    }catch(Exception e){
      e.printStackTrace();
    }


  }

}
