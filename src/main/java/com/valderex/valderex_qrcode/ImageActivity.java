/*
 * Lets the user pick an image from the gallery and decodes any barcode in it. onCreate opens the
 * picker straight away. onActivityResult loads the chosen image as a Bitmap, decodes it in photo
 * mode for all scan types, and hands the first non-empty value to the plugin as both a call result
 * and an event.
 */
package com.valderex.valderex_qrcode;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;

import com.huawei.hms.hmsscankit.ScanUtil;
import com.huawei.hms.ml.scan.HmsScan;
import com.huawei.hms.ml.scan.HmsScanAnalyzerOptions;
import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper;

/**
 * Scan and analyze pictures in the album. This function is independent of the remoteView function.
 */
public class ImageActivity extends Activity {

    public static final int REQUEST_CODE_PHOTO = 0X1113;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The status bar is made translucent; the activity sets no layout of its own.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(intent, REQUEST_CODE_PHOTO);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i("devtag", "onActivityResult");
        // The activity finishes once the pick returns, whether cancelled, read or not.
        if(resultCode == RESULT_OK && requestCode == REQUEST_CODE_PHOTO){
            Log.i("devtag", "onActivityResult2");
            // Any failure while loading or decoding is logged, and no value is sent. This includes
            // a null data intent.
            try {
                Bitmap bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), data.getData());
                // The bitmap covers the bitmap object to be decoded.
                HmsScan[] hmsScans = ScanUtil.decodeWithBitmap(this, bitmap, new HmsScanAnalyzerOptions.Creator().setHmsScanTypes(HmsScan.ALL_SCAN_TYPE)
                        .setPhotoMode(true)
                        .create());
                Log.i("devtag", "onActivityResult3");
                if (hmsScans != null && hmsScans.length > 0 && hmsScans[0] != null && !TextUtils.isEmpty(hmsScans[0].getOriginalValue())) {
                    Log.i("devtag", "onActivityResult4");
                    // Both plugin paths get the same value: the pending call's reply and the event
                    // stream.
                    ValderexQrcodePlugin.sendResult(hmsScans[0].getOriginalValue());
                    ValderexQrcodePlugin.sendEvent(hmsScans[0].getOriginalValue());
                }
            } catch (Exception e) {
                Log.i("devtag", "onActivityResult", e);
            }
        }
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Forwards new intents to the analytics push tracking.
        PushAutoTrackHelper.onNewIntent(this, intent);
    }
}
