/*
 * Shows a full-screen camera scanner from the HMS Scan Kit RemoteView, limited to a centred
 * square, and passes the first decoded value to ValderexQrcodePlugin. In single mode the value
 * goes through sendResult and the activity finishes. In stream mode it goes through sendEvent, and
 * scanning stays paused until a "com.valderex.startScan" broadcast resumes it. A receiver
 * registered in onCreate and unregistered in onDestroy also handles finish and tip-text
 * broadcasts, and a picked gallery image can be decoded with ScanUtil instead of the camera.
 */
package com.valderex.valderex_qrcode;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.huawei.hms.hmsscankit.OnResultCallback;
import com.huawei.hms.hmsscankit.RemoteView;
import com.huawei.hms.hmsscankit.ScanUtil;
import com.huawei.hms.ml.scan.HmsScan;
import com.huawei.hms.ml.scan.HmsScanAnalyzerOptions;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Full-screen scanner built on the HMS RemoteView. Results go back through ValderexQrcodePlugin,
 * either once (then the activity finishes) or as a stream while it stays open.
 */
public class ScanCodeHWActivity extends Activity {
    /**
     * Built in onCreate. Every lifecycle override below calls into it, so it must exist before
     * onStart runs.
     */
    private RemoteView remoteView;
    private ImageView lightImage;//灯光控制按钮
    private ImageView iconPhoto;

    private boolean isLight = false;
    /**
     * Read from the "isStream" extra, default false. Chooses between streaming events and a single
     * result that closes the screen.
     */
    private boolean isStream =false;

    /**
     * Kept in a field so onDestroy unregisters the same instance that onCreate registered.
     */
    private MyBroadcastReceiver myBroadcastReceiver =null;

    /**
     * Matched in onActivityResult to recognise the gallery pick started by the photo icon.
     */
    private static final int REQUEST_CODE_CHOOSE_QRCODE_FROM_GALLERY = 666;
    /**
     * onRequestPermissionsResult handles only this code and passes every other code to super.
     */
    protected static final int REQUEST_STORAGE_READ_ACCESS_PERMISSION = 101;//权限表示

    /**
     * Non-static inner class, so it can reach the enclosing activity's remoteView and tipsText.
     */
    public class  MyBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            PushAutoTrackHelper.onBroadcastReceiver(this, context, intent);

            String action = intent.getAction();

            // Only the three actions added to the filter in onCreate are delivered here.
            switch (action) {

                case "com.valderex.finish":
                    ScanCodeHWActivity.this.finish();
                    break;
                case "com.valderex.startScan":
                    // Undoes the pause made in the result callback, so stream mode can read the
                    // next code.
                    remoteView.resumeContinuouslyScan();
                    break;
                case "com.valderex.setTips":
                    // A broadcast without a "tips" extra sets null, which clears the text.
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
    /**
     * Side of the square scan area in dp. It is multiplied by the display density to get pixels.
     */
    final int SCAN_FRAME_SIZE = 300;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.scancode_hw_activity);
        // Missing extras default to a visible title bar and to single-result mode.
        boolean showTitleBar = getIntent().getBooleanExtra("showTitleBar", true);
        String orientation = getIntent().getStringExtra("orientation");
        String tips = getIntent().getStringExtra("tips");
        isStream = getIntent().getBooleanExtra("isStream", false);

        // Always portrait, so the bounding box below is computed against the portrait width and
        // height.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);


        tipsText = (TextView) findViewById(R.id.tips);
        tipsText.setText(tips);

        float density = getResources().getDisplayMetrics().density;

        mScreenWidth = getResources().getDisplayMetrics().widthPixels;
        mScreenHeight = getResources().getDisplayMetrics().heightPixels;

        Rect rect = new Rect();

        // The cast happens before the halving, so integer division applies. Example: density 3
        // gives 900 px, half is 450; with a 1080x2340 screen the box is left 90, right 990, top
        // 720, bottom 1620.
        rect.left = mScreenWidth / 2 - (int) (SCAN_FRAME_SIZE * density) / 2;
        rect.right = mScreenWidth / 2 + (int) (SCAN_FRAME_SIZE * density) / 2;
        rect.top = mScreenHeight / 2 - (int) (SCAN_FRAME_SIZE * density) / 2;
        rect.bottom = mScreenHeight / 2 + (int) (SCAN_FRAME_SIZE * density) / 2;

        // The bounding box limits recognition to the centred square. ALL_SCAN_TYPE accepts every
        // format the kit supports.
        remoteView = new RemoteView.Builder().setContext(ScanCodeHWActivity.this).setBoundingBox(rect).setFormat(HmsScan.ALL_SCAN_TYPE).build();
        // RemoteView keeps its own lifecycle, so it gets the saved state and every later callback
        // forwarded.
        remoteView.onCreate(savedInstanceState);

        remoteView.setOnResultCallback(new OnResultCallback() {
            @Override
            public void onResult(HmsScan[] result) {

                //判断是否有识别到二维码
                if (result != null && result.length > 0 && result[0] != null && !TextUtils.isEmpty(result[0].getOriginalValue())) {
                    // Pausing first keeps the same code from being delivered again while it is
                    // handled. In stream mode it stays paused until a startScan broadcast or a
                    // granted permission result.
                    remoteView.pauseContinuouslyScan();

                    if(isStream){
                        ValderexQrcodePlugin.sendEvent(result[0].getOriginalValue());

                    }else{
                        ValderexQrcodePlugin.sendResult(result[0].getOriginalValue());
                        ScanCodeHWActivity.this.finish();
                    }



                } else {
                    // Shows a short toast saying no QR code was found.
                    Toast.makeText(ScanCodeHWActivity.this, "未发现二维码", Toast.LENGTH_SHORT).show();
                }
            }
        });

        FrameLayout frameLayout = findViewById(R.id.rim);

        // Add the defined RemoteView to the page layout.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

        // RemoteView fills the "rim" frame; the tips and icons in the layout are what draw the
        // visible frame.
        frameLayout.addView(remoteView, layoutParams);

        LinearLayout back = (LinearLayout) findViewById(R.id.back);

        if (!showTitleBar) {
            // INVISIBLE rather than GONE, so the hidden bar still takes its place in the layout.
            back.setVisibility(View.INVISIBLE);
        }
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ScanCodeHWActivity.this.finish();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        lightImage = (ImageView) findViewById(R.id.light_image);
        iconPhoto = (ImageView) findViewById(R.id.icon_photo);

        lightImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The icon follows the status read before the toggle: a light that was on is
                // switched off and gets light_close.
                boolean lightStatus = remoteView.getLightStatus();
                if(lightStatus){

                    remoteView.switchLight();
                    lightImage.setBackground(ScanCodeHWActivity.this.getResources().getDrawable(R.drawable.light_close));
                }else{

                    remoteView.switchLight();
                    lightImage.setBackground(ScanCodeHWActivity.this.getResources().getDrawable(R.drawable.light_open));
                }

                SensorsDataAutoTrackHelper.trackViewOnClick(v);

            }
        });

        iconPhoto.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens an image picker for external media. The chosen URI comes back in
                // onActivityResult.
                Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                startActivityForResult(intent, REQUEST_CODE_CHOOSE_QRCODE_FROM_GALLERY);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);

            }
        });

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.valderex.finish");
        intentFilter.addAction("com.valderex.startScan");
        intentFilter.addAction("com.valderex.setTips");

        myBroadcastReceiver = new MyBroadcastReceiver();

        // From Android 13, a receiver registered at runtime needs an export flag. NOT_EXPORTED
        // limits senders to this app and the system.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(myBroadcastReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(myBroadcastReceiver, intentFilter);
        }

    }

    private ImageView mScanHorizontalLineImageView;

    /**
     * Runs on every focus change, so the scan-line animation restarts each time the window regains
     * or loses focus.
     */
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        Log.w("wenyuan", "onWindowFocusChanged");

        AnimationSet animationSet = new AnimationSet(true);
        // Moves the line from its own top to 5.5 times its own height downward, repeating every 5
        // seconds without end.
        TranslateAnimation translateAnimation = new TranslateAnimation(

                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,

                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 5.5f);

        translateAnimation.setDuration(5000);
        translateAnimation.setRepeatCount(Animation.INFINITE);

        animationSet.addAnimation(translateAnimation);

        mScanHorizontalLineImageView = (ImageView) findViewById(R.id.scanHorizontalLineImageView);

        mScanHorizontalLineImageView.startAnimation(animationSet);
    }



    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_STORAGE_READ_ACCESS_PERMISSION) {
            boolean hasPermissionDismiss = false;//有权限没有通过

            // One denied entry is enough to fail. An empty grantResults array, such as after a
            // cancelled request, leaves the flag false and resumes scanning.
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {

                    hasPermissionDismiss = true;

                }
            }
            //如果有权限没有被允许
            if (hasPermissionDismiss) {

                Intent intentPermission = new Intent();

                intentPermission.putExtra("error", "PERMISSION_NOT_GRANTED");
                // The caller receives result code 5 with "error" set to PERMISSION_NOT_GRANTED.
                setResult(5, intentPermission);
                finish();
            } else {

                remoteView.resumeContinuouslyScan();
            }

        } else {

            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i("wenyuan", "onActivityResult");
        // Cancelled picks and other request codes are ignored.
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_CHOOSE_QRCODE_FROM_GALLERY) {
            Log.i("wenyuan", "onActivityResult2");
            Bitmap scanBitmap;
            try {

                scanBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), data.getData());

                //解码图片可传入额外参数options，以使设置相关的解码选项，如是否多码扫描，支持的码格式等。

                HmsScanAnalyzerOptions options = new HmsScanAnalyzerOptions.Creator().setHmsScanTypes(HmsScan.ALL_SCAN_TYPE).setPhotoMode(true).create();

                // Photo mode is the decoder setting for still images rather than preview frames.
                HmsScan[] hmsScans = ScanUtil.decodeWithBitmap(this, scanBitmap, options);
                Log.i("wenyuan", "onActivityResult3");
                //单/多码：成功，其中解码失败时，hmsScans为长度为0的数组
                if (hmsScans != null && hmsScans.length > 0) {
                    // When nothing is found here, no toast is shown and the activity stays open.
                    // Only the exception path below shows one.
                    if (hmsScans[0] != null && !TextUtils.isEmpty(hmsScans[0].getOriginalValue())) {
                        Log.i("wenyuan", "onActivityResult4");
                        ValderexQrcodePlugin.sendResult(hmsScans[0].getOriginalValue());
                        ScanCodeHWActivity.this.finish();
                    }
                }
            } catch (Exception e) {
                // A failure while loading or decoding the bitmap is logged and shown; the scanner
                // stays open.
                Log.i("wenyuan", "onActivityResult", e);
                Toast.makeText(this, "未发现二维码", Toast.LENGTH_SHORT).show();
            }
        }
    }



    @Override
    protected void onStart() {

        super.onStart();
        // Note: the following lifecycle callbacks must be invoked in RemoteView.
        remoteView.onStart();
    }

    @Override
    protected void onResume() {

        super.onResume();
        remoteView.onResume();
    }

    @Override
    protected void onPause() {

        super.onPause();
        remoteView.onPause();
    }

    @Override
    protected void onStop() {

        super.onStop();
        remoteView.onStop();
    }

    @Override
    protected void onDestroy() {
        // The receiver is unregistered before the activity is torn down, so no broadcast can reach
        // a destroyed activity.
        this.unregisterReceiver(myBroadcastReceiver);
        super.onDestroy();
        remoteView.onDestroy();

    }


    @Override
    protected void onNewIntent(Intent intent) {

        super.onNewIntent(intent);
        // Forwards the new intent to the analytics push helper; the intent's extras are not read
        // again.
        PushAutoTrackHelper.onNewIntent(this, intent);
    }
}
