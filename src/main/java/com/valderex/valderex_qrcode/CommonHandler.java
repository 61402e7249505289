/*
 * Runs a camera-frame decoding loop for barcode scanning, split over two threads. The constructor
 * starts a "DecodeThread" with its own handler, starts the camera preview and calls restart, which
 * asks the camera operation to deliver the next frame to that decode handler along with a zoom
 * value. Each frame message carries width in arg1, height in arg2 and NV21 bytes in obj. The frame
 * is turned into a Bitmap and decoded by HMS Scan Kit, either synchronously or through an async
 * task, chosen by mode. A decoded string is posted back to this handler for delivery to the
 * plugin, and each decode path in the three known modes requests a fresh frame, so the loop
 * continues until quit.
 */
package com.valderex.valderex_qrcode;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hmf.tasks.Task;
import com.huawei.hms.hmsscankit.ScanUtil;
import com.huawei.hms.ml.scan.HmsScan;
import com.huawei.hms.ml.scan.HmsScanAnalyzer;
import com.huawei.hms.ml.scan.HmsScanAnalyzerOptions;
import com.huawei.hms.mlsdk.common.MLFrame;

import java.io.ByteArrayOutputStream;
import java.util.List;

public final class CommonHandler extends Handler {


    private static final String TAG = "MainHandler";



    private static final double DEFAULT_ZOOM = 1.0;

    /**
     * Static gate shared by all instances: the first forwarded result sets it false, and later
     * results are dropped until other code sets it back to true.
     */
    public static boolean sendData = true;

    private CameraOperation cameraOperation;

    private HandlerThread decodeThread;

    private Handler decodeHandle;

    private Activity activity;

    /**
     * One of the scan view's mode constants; it picks the decode path for each frame.
     */
    private int mode;

    public CommonHandler(final Activity activity,CameraOperation cameraOperation,int mode) {

        this.cameraOperation = cameraOperation;
        this.activity = activity;
        this.mode = mode;
        decodeThread = new HandlerThread("DecodeThread");
        decodeThread.start();
        // Bound to the decode thread's looper, so conversion and decoding run off the thread that
        // built this handler.
        decodeHandle = new Handler(decodeThread.getLooper()) {
            @Override
            public void handleMessage(Message message) {
                if (message == null) {
                    return;
                }
                // For a mode matching none of the three constants, nothing is decoded and no new
                // frame is requested, so the loop stops.
                if (mode == YZSacnAndroidHWView.BITMAP_CODE || mode == YZSacnAndroidHWView.MULTIPROCESSOR_SYN_CODE) {
                    HmsScan[] hmsScans = decodeSyn(message.arg1, message.arg2, (byte[]) message.obj, activity, HmsScan.ALL_SCAN_TYPE, mode);
                    if (hmsScans == null || hmsScans.length == 0){

                        restart(DEFAULT_ZOOM);

                    } else {
                        // An empty value with a zoom other than 1.0 requests the next frame at the
                        // zoom the result reports, for example 2.5, instead of the default.
                        if (TextUtils.isEmpty(hmsScans[0].getOriginalValue()) && hmsScans[0].getZoomValue() != DEFAULT_ZOOM) {

                            restart(hmsScans[0].getZoomValue());

                        } else if(!TextUtils.isEmpty(hmsScans[0].getOriginalValue())){

                            // Hand the decoded text to the main-thread handler
                            Message message1 = new Message();
                            // The copied what decides delivery: handleMessage forwards only
                            // messages whose what is 0.
                            message1.what = message.what;
                            message1.obj = hmsScans[0].getOriginalValue();
                            CommonHandler.this.sendMessage(message1);
                            restart(DEFAULT_ZOOM);

                        } else {

                            restart(DEFAULT_ZOOM);
                        }
                    }
                }

                if(mode == YZSacnAndroidHWView.MULTIPROCESSOR_ASYN_CODE){
                    decodeAsyn(message.arg1, message.arg2, (byte[]) message.obj, activity, HmsScan.ALL_SCAN_TYPE);
                }


            }
        };
        cameraOperation.startPreview();
        restart(DEFAULT_ZOOM);
    }


    /**
     * Returns null when the mode is neither sync mode or when the frame analyzer finds no
     * non-empty first value. In bitmap mode it returns whatever decodeWithBitmap gives, and the
     * caller checks that for null and empty.
     */
    private HmsScan[] decodeSyn(int width, int height, byte[] data, Activity activity, int type, int mode) {

        Bitmap bitmap = convertToBitmap(width, height, data);
        if(mode == YZSacnAndroidHWView.BITMAP_CODE) {
            return ScanUtil.decodeWithBitmap(activity, bitmap, new HmsScanAnalyzerOptions.Creator().setHmsScanTypes(type)
                .setPhotoMode(false)
                .create());
        }else if(mode == YZSacnAndroidHWView.MULTIPROCESSOR_SYN_CODE){
            MLFrame mlFrame = MLFrame.fromBitmap(bitmap);
            HmsScanAnalyzerOptions options = new HmsScanAnalyzerOptions.Creator().setHmsScanTypes(type).create();
            HmsScanAnalyzer analyzer = new HmsScanAnalyzer(options);
            SparseArray<HmsScan> results = analyzer.analyseFrame(mlFrame);
            if (results != null && results.size() > 0 && results.valueAt(0) != null && !TextUtils.isEmpty(results.valueAt(0).getOriginalValue())) {
                HmsScan[] hmsScans = new HmsScan[results.size()];
                for (int i = 0; i < results.size(); i++) {
                    hmsScans[i] = results.valueAt(i);
                }
                return hmsScans;
            }
        }

        return null;

    }

    /**
     * Compresses the whole NV21 frame to JPEG at quality 100 and decodes those bytes. For example,
     * a 1280x720 frame is compressed over Rect(0, 0, 1280, 720).
     */
    private Bitmap convertToBitmap(int width, int height, byte[] data) {

        YuvImage yuv = new YuvImage(data, ImageFormat.NV21, width, height, null);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        yuv.compressToJpeg(new android.graphics.Rect(0, 0, width, height), 100, out);
        byte[] bytes = out.toByteArray();

        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);

    }

    private void decodeAsyn(int width, int height, byte[] data, Activity activity, int type) {

        final Bitmap bitmap = convertToBitmap(width, height, data);

        MLFrame mlFrame = MLFrame.fromBitmap(bitmap);
        HmsScanAnalyzerOptions options = new HmsScanAnalyzerOptions.Creator().setHmsScanTypes(type).create();
        HmsScanAnalyzer analyzer = new HmsScanAnalyzer(options);
        // The bitmap is recycled in both listeners, only after the analysis has finished with it.
        Task<List<HmsScan>> task = analyzer.analyzInAsyn(mlFrame);
        task.addOnSuccessListener(new OnSuccessListener<List<HmsScan>>() {
            @Override
            public void onSuccess(List<HmsScan> result) {

                if (result != null && result.size() > 0 && result.get(0) != null && !TextUtils.isEmpty(result.get(0).getOriginalValue())) {

                    HmsScan[] hmsScan = new HmsScan[result.size()];

                    // A new Message has what 0, so this result passes the check in handleMessage.
                    Message message = new Message();
                    // Only the first scan's text is sent; the array only receives the list's
                    // elements.
                    message.obj = result.toArray(hmsScan)[0].getOriginalValue();
                    sendMessage(message);
                    restart(DEFAULT_ZOOM);
                } else {

                    restart(DEFAULT_ZOOM);
                }
                bitmap.recycle();

            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                Log.w(TAG, e);
                restart(DEFAULT_ZOOM);
                bitmap.recycle();

            }
        });

    }

    @Override
    public void handleMessage(Message message) {
        Log.e(TAG,String.valueOf(message.what));
        // Drops any queued what-1 messages before handling this one.
        removeMessages(1);
        Log.i("devtag", "handleMessage message.what" + message.what);
        if (message.what == 0) {

            if (sendData) {
                ValderexQrcodePlugin.sendEventOrResult((String) message.obj);
                sendData = false;
            }


        }

    }
    public void quit() {

        try {
            cameraOperation.stopPreview();
            // Quitting the decode looper ends the frame loop. join waits at most 500 ms for the
            // thread to exit, and an interruption is only logged.
            decodeHandle.getLooper().quit();
            decodeThread.join(500L);
        } catch (InterruptedException e) {
            Log.w(TAG, e);
        }
    }
    public void restart(double zoom) {

        cameraOperation.callbackFrame(decodeHandle, zoom);

    }
}
