/*
 * Wraps the legacy android.hardware.Camera API for scanning. open must run first, because it binds
 * the preview to the surface. startPreview, stopPreview, callbackFrame and doSetTorch each return
 * without effect while no camera is open. close releases the camera so open can run again. Every
 * method is synchronized on the instance, so calls from different threads never overlap on the one
 * camera field.
 */
package com.valderex.valderex_qrcode;

import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.List;

/**
 * The back camera behind the custom scan view. callbackFrame hands one preview frame to a handler
 * as a Message with what 0, arg1 width, arg2 height and obj the NV21 bytes, as CommonHandler reads it.
 */
public class CameraOperation {

    private Camera camera;

    public synchronized void open(SurfaceHolder holder) throws IOException {
        // A second open while a camera is held is ignored, keeping the first camera and its
        // surface.
        if (camera != null) {
            return;
        }
        try {
            camera = Camera.open();
        } catch (RuntimeException e) {
            // Camera.open throws RuntimeException when the camera cannot be opened; wrapping it
            // gives callers one checked IOException to handle.
            throw new IOException(e);
        }
        // Camera.open() returns null on a device with no back-facing camera.
        if (camera == null) {
            throw new IOException("no camera");
        }
        camera.setPreviewDisplay(holder);
    }

    public synchronized void close() {
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }

    public synchronized void startPreview() {
        if (camera != null) {
            camera.startPreview();
        }
    }

    public synchronized void stopPreview() {
        if (camera != null) {
            camera.stopPreview();
        }
    }

    public synchronized void callbackFrame(final Handler handler, double zoom) {
        if (camera == null) {
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        if (parameters.isZoomSupported()) {
            // Zoom ratios are in hundredths; take the largest one not above the asked zoom.
            List<Integer> ratios = parameters.getZoomRatios();
            int index = 0;
            for (int i = 0; ratios != null && i < ratios.size(); i++) {
                // Example: ratios 100, 150, 200 and zoom 1.7 give a limit of 170, so 100 and 150
                // pass and index 1 is set. A zoom below the smallest ratio keeps index 0.
                if (ratios.get(i) <= zoom * 100) {
                    index = i;
                }
            }
            parameters.setZoom(index);
            camera.setParameters(parameters);
        }
        // Taken from the parameters read above and captured for the callback, so the handler
        // receives the frame's size.
        final Camera.Size size = parameters.getPreviewSize();
        // One-shot, so only the next frame is delivered; callers call callbackFrame again for each
        // frame they want.
        camera.setOneShotPreviewCallback(new Camera.PreviewCallback() {
            @Override
            public void onPreviewFrame(byte[] data, Camera camera) {
                Message message = handler.obtainMessage(0, size.width, size.height, data);
                message.sendToTarget();
            }
        });
    }

    public synchronized void doSetTorch(boolean on) {
        if (camera == null) {
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        List<String> modes = parameters.getSupportedFlashModes();
        String mode = on ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF;
        // An unsupported mode, or no flash at all, leaves the parameters unchanged.
        if (modes != null && modes.contains(mode)) {
            parameters.setFlashMode(mode);
            camera.setParameters(parameters);
        }
    }
}
