/*
 * Full-screen camera scan screen built on the HMS RemoteView. onCreate sizes a square scan box in
 * the screen centre, builds the view for all barcode types and adds it to the rim layout; each
 * lifecycle callback then calls super and passes on to the view. The first result with a non-empty
 * value is returned to the caller as an HmsScan extra under SCAN_RESULT with RESULT_OK, and the
 * activity finishes.
 */
package com.valderex.valderex_qrcode;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.huawei.hms.hmsscankit.OnResultCallback;
import com.huawei.hms.hmsscankit.RemoteView;
import com.huawei.hms.ml.scan.HmsScan;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper;

/**
 * Defined Activity
 */
public class DefinedActivity extends Activity {
    private static final String TAG = "DefinedActivity2";

    final int SCAN_FRAME_SIZE = 300;//rect for scanning
    private RemoteView remoteView;
    public static final String SCAN_RESULT = "scanResult";

    int mScreenWidth;
    int mScreenHeight;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_defined);

        float density = getResources().getDisplayMetrics().density;
        mScreenWidth = getResources().getDisplayMetrics().widthPixels;
        mScreenHeight = getResources().getDisplayMetrics().heightPixels;
        Rect rect= new Rect();
        // The box side is density times SCAN_FRAME_SIZE, truncated to int, then halved with
        // integer division. At density 3 on a 1080x2340 screen the side is 900 px, giving left 90,
        // right 990, top 720 and bottom 1620.
        rect.left = mScreenWidth/2-(int)(density*SCAN_FRAME_SIZE)/2;
        rect.right = mScreenWidth/2+(int)(density*SCAN_FRAME_SIZE)/2;
        rect.top = mScreenHeight/2-(int)(density*SCAN_FRAME_SIZE)/2;
        rect.bottom = mScreenHeight/2+(int)(density*SCAN_FRAME_SIZE)/2;

        //Obtain scan parameters for initializing the control layout.
        remoteView = new RemoteView.Builder().setContext(this).setBoundingBox(rect).setFormat(HmsScan.ALL_SCAN_TYPE).build();
        // Bind the lifecycle of the activity to the remoteView.
        remoteView.onCreate(savedInstanceState);
        remoteView.setOnResultCallback(new OnResultCallback() {
            @Override
            public void onResult(HmsScan[] result) {
                //Check the result.
                if (result != null && result.length > 0 && result[0] != null && !TextUtils.isEmpty(result[0].getOriginalValue())) {
                    Intent intent = new Intent();
                    intent.putExtra(SCAN_RESULT, result[0]);
                    setResult(RESULT_OK, intent);
                    finish();

                }
            }
        });
        //Add view to layout.
        FrameLayout frameLayout = findViewById(R.id.rim);
        frameLayout.addView(remoteView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        ImageView backBtn = findViewById(R.id.back_img);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Finishing without setResult gives the caller RESULT_CANCELED; the click is still
                // reported to the analytics helper afterwards.
                finish();
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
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
    protected void onDestroy() {
        super.onDestroy();
        remoteView.onDestroy();

    }

    @Override
    protected void onStop() {
        super.onStop();

        remoteView.onStop();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Hands the new intent to the analytics SDK's push tracking.
        PushAutoTrackHelper.onNewIntent(this, intent);
    }
}
