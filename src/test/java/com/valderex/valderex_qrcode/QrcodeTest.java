/*
 * Tests the QR-code plugin through its method channel, its event stream, the scanner activities
 * and the custom scan platform view, under Robolectric. Two shadows replace Android pieces so real
 * pixels flow: gallery images are decoded from the content resolver, and camera frames become grey
 * images. Method replies are stored in replies as "method value" and stream results in events;
 * call idles the main looper so replies posted there arrive before the next assertion. picked
 * builds a gallery result and pick delivers it, both depending on the photo icon starting an
 * activity for result.
 */
package com.valderex.valderex_qrcode;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.huawei.hms.hmsscankit.RemoteView;
import com.huawei.hms.ml.scan.HmsScan;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.platform.PlatformView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowView;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Registers both nested shadows for every test in the class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {QrcodeTest.DecodingMedia.class, QrcodeTest.GreyYuv.class})
public class QrcodeTest {
    /** Robolectric's MediaStore gives a blank bitmap; this one reads the picked image from the resolver. */
    @Implements(MediaStore.Images.Media.class)
    public static class DecodingMedia {
        @Implementation
        protected static Bitmap getBitmap(ContentResolver cr, Uri uri) throws IOException {
            return BitmapFactory.decodeStream(cr.openInputStream(uri));
        }
    }

    /** Robolectric's YuvImage writes nothing; this one writes a frame's Y plane as a grey PNG. */
    @Implements(YuvImage.class)
    public static class GreyYuv {
        /**
         * The YuvImage being compressed, whose data buffer holds the camera frame.
         */
        @RealObject YuvImage yuv;
        @Implementation
        protected boolean compressToJpeg(Rect r, int quality, OutputStream out) throws IOException {
            BufferedImage img = new BufferedImage(r.width(), r.height(), BufferedImage.TYPE_BYTE_GRAY);
            // Only the first width*height bytes, the luminance plane, are copied; for a 200x200
            // frame that is 40000 of the 60000 bytes, and the colour bytes after them are dropped.
            img.getRaster().setDataElements(0, 0, r.width(), r.height(), Arrays.copyOf(yuv.getYuvData(), r.width() * r.height()));
            return ImageIO.write(img, "png", out);
        }
    }

    // The event channel the plugin streams on is this name plus "/stream".
    static final String CHANNEL = "com.valderex.fpfmain/QRCode";
    FlutterEngine engine;
    final List<Object> replies = new ArrayList<>();
    final List<Object> events = new ArrayList<>();


    @Before
    public void setUp() {
        ShadowView.setUseRealViewAnimations(true); // the endless scan-line animation would keep idle() busy
        engine = new FlutterEngine(RuntimeEnvironment.getApplication());
        engine.getPlugins().add(new ValderexQrcodePlugin());
        // Subscribing here makes the plugin's stream results land in events.
        engine.getDartExecutor().listen(CHANNEL + "/stream", null, new EventChannel.EventSink() {
            public void success(Object o) { events.add(o); }
            public void error(String c, String m, Object d) { events.add("error " + c); }
            public void endOfStream() { }
        });
    }

    // Each reply is prefixed with the method name, so "setTips null" means setTips succeeded with
    // a null result.
    void call(String method, Object args) {
        engine.getDartExecutor().invokeNative(CHANNEL, method, args, new MethodChannel.Result() {
            public void success(Object o) { replies.add(method + " " + o); }
            public void error(String c, String m, Object d) { replies.add(method + " error " + c); }
            public void notImplemented() { replies.add(method + " notImplemented"); }
        });
        shadowOf(Looper.getMainLooper()).idle();
    }

    // Takes alternating keys and values; an odd count throws ArrayIndexOutOfBoundsException at
    // kv[i + 1].
    static Map<String, Object> map(String... kv) {
        Map<String, Object> m = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put(kv[i], kv[i + 1]);
        return m;
    }

    /** A gallery pick: the image goes through the content resolver. */
    static Intent picked(String text) throws Exception {
        // A null text leaves the whole image white, a picture with no code in it.
        BufferedImage img = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
        BitMatrix m = text == null ? null : new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
        for (int x = 0; x < 200; x++)
            for (int y = 0; y < 200; y++) img.setRGB(x, y, m != null && m.get(x, y) ? 0 : 0xFFFFFF);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        // The blank image and the coded image get different uris; uri 9 is never registered and
        // serves as an unreadable file later.
        Uri uri = Uri.parse("content://media/external/images/media/" + (text == null ? 1 : 2));
        // A ByteArrayInputStream reads through only once, so every pick registers a new stream.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .registerInputStream(uri, new ByteArrayInputStream(out.toByteArray()));
        return new Intent().setData(uri);
    }

    /** Clicks the photo icon and answers the gallery pick it starts. */
    static void pick(Activity a, View icon, String text) throws Exception {
        icon.performClick();
        // The click must have started an activity for result; receiveResult hands the picked image
        // back to the same activity.
        Intent pick = shadowOf(a).getNextStartedActivity();
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, picked(text));
        shadowOf(Looper.getMainLooper()).idle();
    }

    ScanCodeHWActivity openScanner(String method) {
        call(method, map("title", "T", "tips", "对准二维码", "orientation", "Portrait"));
        // The plugin starts the scanner on the application context, so the started intent is taken
        // from the application shadow.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ScanCodeHWActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("Portrait", started.getStringExtra("orientation"));
        // The default passed is the opposite of the expected value, so a missing isStream extra
        // fails the check.
        assertEquals(method.endsWith("Stream"), started.getBooleanExtra("isStream", !method.endsWith("Stream")));
        // setup runs create, start and resume so the views can be found.
        return Robolectric.buildActivity(ScanCodeHWActivity.class, started).setup().get();
    }

    @Test
    public void getQRCodeAnswersWithPickedImageAndCloses() throws Exception {
        ScanCodeHWActivity a = openScanner("getQRCode");
        assertEquals("对准二维码", ((TextView) a.findViewById(R.id.tips)).getText().toString());
        call("setTips", map("tips", "x"));
        View photo = a.findViewById(R.id.icon_photo);
        // A blank image gives no reply and keeps the scanner open; a coded one replies with its
        // text and finishes the activity.
        pick(a, photo, null);
        assertEquals(List.of("setTips null"), replies);
        assertFalse(a.isFinishing());
        pick(a, photo, "hello-123");
        assertEquals(List.of("setTips null", "getQRCode hello-123"), replies);
        assertTrue(a.isFinishing());
    }

    @Test
    public void streamScannerSendsEventsAndFollowsBroadcasts() {
        ScanCodeHWActivity a = openScanner("getQRCodeStream");
        // The RemoteView is the first child of the rim frame; scanned feeds it a result as the
        // camera would.
        RemoteView remote = (RemoteView) ((FrameLayout) a.findViewById(R.id.rim)).getChildAt(0);
        // An empty value shows a toast and sends no event.
        remote.scanned(new HmsScan("", 1.0));
        assertEquals("未发现二维码", ShadowToast.getTextOfLatestToast());
        remote.scanned(new HmsScan("a", 1.0));
        // After "a" the stream ignores further results until startScan rearms it, so "b" arrives
        // only after that call.
        remote.scanned(new HmsScan("b", 1.0));
        assertEquals(List.of("a"), events);
        call("startScan", null);
        remote.scanned(new HmsScan("b", 1.0));
        assertEquals(List.of("a", "b"), events);
        assertFalse(a.isFinishing());

        call("setTips", map("tips", "x"));
        // In stream mode setTips changes the label text on the open scanner.
        assertEquals("x", ((TextView) a.findViewById(R.id.tips)).getText().toString());
        View light = a.findViewById(R.id.light_image);
        // Each click flips the torch state and swaps the icon between the open and close
        // drawables.
        light.performClick();
        assertTrue(remote.getLightStatus());
        assertEquals(R.drawable.light_open, shadowOf(light.getBackground()).getCreatedFromResId());
        light.performClick();
        assertFalse(remote.getLightStatus());
        assertEquals(R.drawable.light_close, shadowOf(light.getBackground()).getCreatedFromResId());

        call("finish", null);
        assertTrue(a.isFinishing());
        // Only the methods called through the channel reply; the scan results went to events.
        assertEquals(List.of("startScan null", "setTips null", "finish null"), replies);
    }

    @Test
    public void customScanViewSendsResultOrEventsAndItsPhotoIconDecodes() throws Exception {
        // The platform view factory needs an activity as its context.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        PlatformView pv = engine.getPlatformViewRegistry().getFactory("com.valderex.view/CustomScanView")
                .create(host, 1, map("tips", "t", "isStream", "false"));
        View v = pv.getView();
        assertEquals("t", ((TextView) v.findViewById(R.id.tips)).getText().toString());
        SurfaceView surface = v.findViewById(R.id.surfaceView);
        // The callbacks are copied first so a callback that changes the holder's list during
        // surfaceCreated doesn't disturb the loop.
        for (SurfaceHolder.Callback cb : new ArrayList<>(shadowOf(surface).getFakeSurfaceHolder().getCallbacks()))
            cb.surfaceCreated(surface.getHolder());

        // What the decode thread hands back for a camera frame, in each delivery mode.
        CommonHandler handler = new CommonHandler(host, new CameraOperation(), YZSacnAndroidHWView.BITMAP_CODE);
        // A one-shot request: c1 answers it, and c2 is dropped because the request is already
        // answered.
        call("getQRCodeByCustomScanView", null);
        // The static flag is set before messages are posted so the handler delivers them.
        CommonHandler.sendData = true;
        handler.obtainMessage(0, "c1").sendToTarget();
        handler.obtainMessage(0, "c2").sendToTarget();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("getQRCodeByCustomScanView c1"), replies);
        call("getQRCodeStreamByCustomScanView", null);
        // After a stream request and startScan, c3 goes to events rather than replies.
        call("startScan", null);
        handler.obtainMessage(0, "c3").sendToTarget();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("c3"), events);
        // The handler is stopped before a new one is built in asynchronous mode.
        handler.quit();

        // A camera frame showing a code, decoded asynchronously (mode 555).
        Handler[] decoder = new Handler[1];
        handler = new CommonHandler(host, new CameraOperation() {
            // Captures the handler the scan loop gives for frames, so the test can post a frame to
            // it directly.
            public void callbackFrame(Handler h, double zoom) { decoder[0] = h; }
        }, YZSacnAndroidHWView.MULTIPROCESSOR_ASYN_CODE);
        BitMatrix m = new QRCodeWriter().encode("c5", BarcodeFormat.QR_CODE, 200, 200);
        // 200*300 bytes is 1.5 bytes per pixel for a 200x200 frame; only the first 40000, the
        // luminance bytes, are filled.
        byte[] nv21 = new byte[200 * 300];
        // Byte i is pixel x = i % 200, y = i / 200, row by row; modules are 0 and background 255.
        for (int i = 0; i < 200 * 200; i++) nv21[i] = (byte) (m.get(i % 200, i / 200) ? 0 : 255);
        call("startScan", null);
        // Both size arguments are 200, and the frame is the message object.
        decoder[0].obtainMessage(0, 200, 200, nv21).sendToTarget();
        // Decoding runs off the main thread, so this polls up to 100 times at 50 ms until the
        // second event arrives.
        for (int i = 0; i < 100 && events.size() < 2; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(List.of("c3", "c5"), events);
        handler.quit();

        // The view's photo icon opens ImageActivity, which itself starts a gallery pick when set
        // up.
        v.findViewById(R.id.icon_photo).performClick();
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(ImageActivity.class.getName(), started.getComponent().getClassName());
        // Cancelled, no code, unreadable file: each closes the screen.
        for (Intent none : new Intent[]{null, picked(null), new Intent().setData(Uri.parse("content://media/external/images/media/9"))}) {
            ImageActivity empty = Robolectric.buildActivity(ImageActivity.class, started).setup().get();
            shadowOf(empty).receiveResult(shadowOf(empty).getNextStartedActivity(), none == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, none);
            assertTrue(empty.isFinishing());
        }
        // A fresh ImageActivity from the same intent; picking "img-7" now answers the stream
        // request.
        ImageActivity image = Robolectric.buildActivity(ImageActivity.class, started).setup().get();
        Intent pickIntent = shadowOf(image).getNextStartedActivity();
        shadowOf(image).receiveResult(pickIntent, Activity.RESULT_OK, picked("img-7"));
        // The picked code answers the pending stream request as a reply and is also sent as an
        // event.
        assertEquals(List.of("getQRCodeByCustomScanView c1", "startScan null", "startScan null", "getQRCodeStreamByCustomScanView img-7"), replies);
        assertEquals(List.of("c3", "c5", "img-7"), events);
        assertTrue(image.isFinishing());
        pv.dispose();
    }

    @Test
    public void definedActivityReturnsScanResult() {
        // DefinedActivity is built directly, without the plugin.
        ActivityController<DefinedActivity> c = Robolectric.buildActivity(DefinedActivity.class).setup();
        DefinedActivity a = c.get();
        RemoteView remote = (RemoteView) ((FrameLayout) a.findViewById(R.id.rim)).getChildAt(0);
        // An empty result is ignored; a real one sets RESULT_OK with the HmsScan under SCAN_RESULT
        // and finishes.
        remote.scanned(new HmsScan("", 1.0));
        assertFalse(a.isFinishing());
        remote.scanned(new HmsScan("d-1", 1.0));
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        HmsScan scan = shadowOf(a).getResultIntent().getParcelableExtra(DefinedActivity.SCAN_RESULT);
        assertEquals("d-1", scan.getOriginalValue());
        assertTrue(a.isFinishing());

        DefinedActivity b = Robolectric.buildActivity(DefinedActivity.class).setup().get();
        // The back button finishes the activity with no scan.
        b.findViewById(R.id.back_img).performClick();
        assertTrue(b.isFinishing());
    }
}
