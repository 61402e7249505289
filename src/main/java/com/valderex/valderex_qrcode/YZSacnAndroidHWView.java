/*
 * Builds an embeddable scanner view, not an Activity, from an argument map with orientation, tips
 * and isStream. getScanView must run first, because it sets context and creates cameraOperation,
 * which onDestroy and initCamera use. The camera preview from CameraOperation is drawn on a
 * SurfaceView sized to a 1080:1920 aspect. When the surface exists, initCamera opens the camera
 * and creates a CommonHandler with BITMAP_CODE. Broadcasts simulate a back press, set
 * CommonHandler.sendData, or change the tip text. The host must call onDestroy and
 * unRegisterReceiver itself.
 */
package com.valderex.valderex_qrcode;

import android.Manifest;
import android.app.Activity;
import android.app.Instrumentation;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Point;
import android.os.Build;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class YZSacnAndroidHWView {

    /**
     * Set by getScanView. It is cast to Activity for orientation, the image picker and
     * CommonHandler, so it must be an Activity.
     */
    public  Context context;
    private CameraOperation cameraOperation;
    private CommonHandler handler;
    /**
     * True while the preview surface exists. It decides whether getScanView opens the camera at
     * once or waits for surfaceCreated.
     */
    private boolean isShow;
    private boolean isLight = false;
    private boolean isStream = false;
    private MyBroadcastReceiver myBroadcastReceiver = null;
    private SurfaceCallBack surfaceCallBack;
    public final static String DECODE_MODE = "decode_mode";
    public final static int DECODE = 1;
    public final static int GENERATE = 2;
    public final static String RESULT = "SCAN_RESULT";
    public static final int CAMERA_REQ_CODE = 111;
    public static final int REQUEST_CODE_PHOTO = 4371;
    private static final int REQUEST_CODE_DEFINE = 0x111;
    private static final int REQUEST_CODE_SCAN_ONE = 0x1;
    private static final int REQUEST_CODE_SCAN_MULTI = 0x11;
    protected static final int REQUEST_STORAGE_READ_ACCESS_PERMISSION = 101;//权限表示

    public static final int DEFINED_CODE = 222;
    /**
     * Passed to CommonHandler in initCamera.
     */
    public static final int BITMAP_CODE = 333;
    public static final int MULTIPROCESSOR_SYN_CODE = 444;
    public static final int MULTIPROCESSOR_ASYN_CODE = 555;
    public static final int GENERATE_CODE = 666;

    /**
     * Any exception is swallowed, so calling this twice, or before getScanView registered the
     * receiver, fails silently.
     */
    public void unRegisterReceiver() {
        try {
            context.unregisterReceiver(myBroadcastReceiver);

        }catch (Exception e){}

    }

    public class  MyBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            PushAutoTrackHelper.onBroadcastReceiver(this, context, intent);

            String action = intent.getAction();

            switch (action) {

                case "com.valderex.finish":

                    // Simulate a back key press off the main thread
                    new Thread(){
                        @Override
                        public void run() {
                            // sendKeyDownUpSync blocks until the event is handled and cannot run
                            // on the main thread, hence the separate thread. The back key goes to
                            // whichever window has focus.
                            Instrumentation inst =new Instrumentation();
                            inst.sendKeyDownUpSync(KeyEvent.KEYCODE_BACK);
                        }
                    }.start();

                    break;
                case "com.valderex.startScan":

                    // The flag is static, so it is shared with every CommonHandler instance, not
                    // only this view's handler.
                    CommonHandler.sendData =true;


                    break;
                case "com.valderex.setTips":
                    tipsText.setText(intent.getStringExtra("tips"));
                    break;

            }
        }
    }

    private TextView tipsText;

    String[] permissions = new String[]{
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE

    };

    List<String> mPermissionList = new ArrayList<>();
    int mScreenWidth;
    int mScreenHeight;
    final int SCAN_FRAME_SIZE = 300;

    private ImageView iconPhoto;
    private SurfaceHolder surfaceHolder;
    private ImageView lightImage;


    View getScanView(Context activityContext,  Map<String, Object> arguments) {
        context = activityContext;

        View view = View.inflate(context, R.layout.scancode_hw_custom_activity, null);

        // Concatenation turns a missing key into the text "null". Orientation is therefore never
        // null, and a map without "tips" shows "null" as the tip.
        String orientation = arguments.get("orientation")+"";
        String tips = arguments.get("tips")+"";

        if(arguments.get("isStream")!=null){
            // parseBoolean gives true only for "true", ignoring case. Any other text gives false.
            isStream = Boolean.parseBoolean(arguments.get("isStream").toString());
        }
        if(arguments.get("showTitleBar")!=null){
            boolean showTitleBar = Boolean.parseBoolean(arguments.get("showTitleBar").toString());
        }

        if(orientation!=null){
            // Both landscape values request the same SCREEN_ORIENTATION_LANDSCAPE. "All" and
            // unknown values leave the activity's orientation unchanged.
            if(orientation.equals("LandscapeLeft")){
                ((Activity)context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }else if(orientation.equals("Portrait")){
                ((Activity)context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }else if(orientation.equals("LandscapeRight")){
                ((Activity)context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }else if(orientation.equals("All")){

            }
        }

        tipsText = (TextView) view.findViewById(R.id.tips);
        tipsText.setText(tips);



        cameraOperation = new CameraOperation();
        surfaceCallBack = new SurfaceCallBack();

        SurfaceView surfaceView = (SurfaceView) view.findViewById(R.id.surfaceView);

        // The layout params are set before the holder is used, so the camera opens onto the
        // resized surface.
        adjustSurface(surfaceView);

        surfaceHolder =  surfaceView.getHolder();

        // isShow is true only if this instance already received surfaceCreated. Otherwise the
        // camera opens from the callback once the surface exists.
        if(isShow){
            initCamera();
        }else{
            surfaceHolder.addCallback(surfaceCallBack);
        }


        LinearLayout back = (LinearLayout) view.findViewById(R.id.back);

        // Always hidden in the embedded view, whatever showTitleBar says.
        back.setVisibility(View.INVISIBLE);

        lightImage = (ImageView) view.findViewById(R.id.light_image);
        iconPhoto = (ImageView) view.findViewById(R.id.icon_photo);

        lightImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Log.i("wenyuan ", "lightImage");

                // The torch state is tracked locally in isLight rather than read from the camera.
                // The icon and the torch are changed together.
                if(isLight){
                    lightImage.setBackground(context.getResources().getDrawable(R.drawable.light_close));
                    isLight=false;
                    cameraOperation.doSetTorch(isLight);
                }else{
                    lightImage.setBackground(context.getResources().getDrawable(R.drawable.light_open));
                    isLight=true;
                    cameraOperation.doSetTorch(isLight);
                }

                SensorsDataAutoTrackHelper.trackViewOnClick(v);

            }
        });

        iconPhoto.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Starts ImageActivity from the host activity; no result is read back here.
                Intent intent =new Intent(((Activity)context), ImageActivity.class);
                context.startActivity(intent);

                SensorsDataAutoTrackHelper.trackViewOnClick(v);

            }
        });

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.valderex.finish");
        intentFilter.addAction("com.valderex.startScan");
        intentFilter.addAction("com.valderex.setTips");

        myBroadcastReceiver = new MyBroadcastReceiver();

        // Registration failures are swallowed, and the view is still returned.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.registerReceiver(myBroadcastReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.registerReceiver(myBroadcastReceiver, intentFilter);
            }

        }catch (Exception e){}




        ImageView mScanHorizontalLineImageView = (ImageView) view.findViewById(R.id.scanHorizontalLineImageView);

        AnimationSet animationSet = new AnimationSet(true);
        // Same scan-line motion as the full-screen activity: down 5.5 times its own height every 5
        // seconds, forever.
        TranslateAnimation translateAnimation = new TranslateAnimation(

                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,

                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 5.5f);

        translateAnimation.setDuration(5000);
        translateAnimation.setRepeatCount(Animation.INFINITE);

        animationSet.addAnimation(translateAnimation);

        mScanHorizontalLineImageView.startAnimation(animationSet);

        return view;
    }



    /**
     * Scales the surface to cover the whole screen at a 1080:1920 aspect and centres it, cropping
     * the overflow with a negative margin. Example: a 1080x2400 screen gives ratios 1.0 and 1.25,
     * so the width becomes 1350 and the left margin -135.
     */
    private void adjustSurface(SurfaceView surfaceView) {
        FrameLayout.LayoutParams paramSurface = (FrameLayout.LayoutParams) (surfaceView
                .getLayoutParams());
        // getRealSize measures the full display, system bars included.
        if (context.getSystemService(Context.WINDOW_SERVICE) != null) {
            WindowManager wm = (WindowManager) (context
                    .getSystemService(Context.WINDOW_SERVICE));
            Display display = wm.getDefaultDisplay();
            Point size=new Point();
            display.getRealSize(size);

            float screenWidth = size.x;
            float screenHeight = size.y;

            float cameraWidth = 1080;
            float cameraHeight = 1920;

            float widthRatio = screenWidth/cameraWidth;
            float heightRatio = screenHeight/cameraHeight;

            //screenwidth/cameraWidth

            if(widthRatio>heightRatio){
                // Example: a 1200x1920 screen gives widthRatio 1.111, so the height becomes 2133
                // and the top margin is -106, since -106.5 is truncated.
                int newHeight = ((Float)(cameraHeight*widthRatio)).intValue();
                paramSurface.width =FrameLayout.LayoutParams.MATCH_PARENT;
                paramSurface.height = newHeight;

                int  topMarginAdd =  ((Float)(-(newHeight-screenHeight)/2)).intValue();

                // A margin is set only when negative. Equal ratios, as on 1440x2560, leave the
                // existing margin unchanged.
                if(topMarginAdd<0){
                    paramSurface.topMargin =  topMarginAdd;
                }
            }else{

                int newWidth = ((Float)(cameraWidth*heightRatio)).intValue();
                paramSurface.width =newWidth;
                paramSurface.height = FrameLayout.LayoutParams.MATCH_PARENT;
                int  leftMarginAdd =  ((Float)(-(newWidth-screenWidth)/2)).intValue();

                if(leftMarginAdd<0){
                    paramSurface.leftMargin =  leftMarginAdd;
                }
            }

            Log.i("wenyuan" ,"paramSurface.width "+paramSurface.width);
            Log.i("wenyuan" ,"paramSurface.height "+paramSurface.height);
            Log.i("wenyuan" ,"paramSurface.leftMargin "+paramSurface.leftMargin);


        }
    }


    /**
     * The handler is quit before the camera closes. The surface callback is removed only while no
     * surface is shown.
     */
    public void onDestroy() {

        if (handler != null) {
            handler.quit();

            handler = null;
        }
        cameraOperation.close();
        if (!isShow) {
            surfaceHolder.removeCallback(surfaceCallBack);
        }

    }

    class SurfaceCallBack implements SurfaceHolder.Callback {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            // The guard opens the camera once per surface lifetime, even if the callback fires
            // again while the surface is shown.
            if (!isShow) {
                isShow = true;
                initCamera();
            }

        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            // Cleared so the next surfaceCreated opens the camera again.
            isShow = false;


        }
    }


    /**
     * The handler is created once and reused when the camera is reopened. An IOException from open
     * is swallowed, and a handler is created only if open succeeds.
     */
    private void initCamera() {

        try {

            cameraOperation.open(surfaceHolder);
            if (handler == null) {
                handler = new CommonHandler((Activity)context, cameraOperation, BITMAP_CODE);
            }
        } catch (IOException ioe) {

        }

    }




}
