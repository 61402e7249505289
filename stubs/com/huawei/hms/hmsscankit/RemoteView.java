// Stand-in for the Huawei scan kit's camera scan view (RemoteView): a plain FrameLayout whose camera delivers
// no frames of its own; the host hands it what its camera scans through scanned(...).
package com.huawei.hms.hmsscankit;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.huawei.hms.ml.scan.HmsScan;

public class RemoteView extends FrameLayout {
    private final Rect boundingBox;
    private final int format;
    private OnResultCallback callback;
    private boolean resumed;
    private boolean paused;
    private boolean light;

    private RemoteView(Activity context, Rect boundingBox, int format) {
        super(context);
        this.boundingBox = boundingBox;
        this.format = format;
    }

    public static class Builder {
        private Activity context;
        private Rect boundingBox;
        private int format = HmsScan.ALL_SCAN_TYPE;

        public Builder setContext(Activity context) {
            this.context = context;
            return this;
        }

        public Builder setBoundingBox(Rect boundingBox) {
            this.boundingBox = boundingBox;
            return this;
        }

        public Builder setFormat(int format) {
            this.format = format;
            return this;
        }

        public RemoteView build() {
            return new RemoteView(context, boundingBox, format);
        }
    }

    public void setOnResultCallback(OnResultCallback callback) {
        this.callback = callback;
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onStart() {
    }

    public void onResume() {
        resumed = true;
    }

    public void onPause() {
        resumed = false;
    }

    public void onStop() {
    }

    public void onDestroy() {
        callback = null;
    }

    public void pauseContinuouslyScan() {
        paused = true;
    }

    public void resumeContinuouslyScan() {
        paused = false;
    }

    public boolean getLightStatus() {
        return light;
    }

    public void switchLight() {
        light = !light;
    }

    /** Host side: what the camera scanned; reaches the callback while the view runs and scanning isn't paused. */
    public boolean scanned(HmsScan... result) {
        if (!resumed || paused || callback == null) {
            return false;
        }
        callback.onResult(result);
        return true;
    }
}
