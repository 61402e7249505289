/*
 * Runs the UHF reader for Flutter. init registers two event channels, one for single reads and one
 * for continuous bulk reads, and obtains the RFIDWithUHF instance. A single read runs on the
 * caller's thread and goes straight to its sink. A bulk read is queued to a dedicated
 * HandlerThread, whose loop polls the reader buffer and posts each EPC to the main looper.
 * stopReadTags sets a flag and bumps a stop counter that the loop checks. onDestroy stops reading,
 * joins the thread and only then frees the reader.
 */
package yz.yz_uhf;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.rscja.deviceapi.RFIDWithUHF;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.EventChannel;

public class RFIDReader {
    /**
     * Message codes used as Message.what on the worker handler.
     */
    public static final int ACTION_READ_SINGLE_TAG = 241;
    public static final int ACTION_READ_TAGS = 242;

    private EventChannel readSingleTagEventChannel;
    private EventChannel readTagsEventChannel;
    private EventChannel.EventSink readSingleTagEventSink;
    private EventChannel.EventSink readTagsEventSink;

    private RFIDWithUHF rfidWithUHF;

    public boolean init(BinaryMessenger binaryMessenger) {


        if (readSingleTagEventChannel == null) {
            readSingleTagEventChannel = new EventChannel(binaryMessenger, "com.yz.uhf/single_tag");
            readSingleTagEventChannel.setStreamHandler(new EventChannel.StreamHandler() {
                @Override
                public void onListen(Object arguments, EventChannel.EventSink events) {
                    // The sink is stored on listen and kept after cancel, since onCancel does
                    // nothing. Events are sent only while it is non-null.
                    readSingleTagEventSink = events;
                }

                @Override
                public void onCancel(Object arguments) {

                }
            });
        }

        if (readTagsEventChannel == null) {
            readTagsEventChannel = new EventChannel(binaryMessenger, "com.yz.uhf/tags");
            readTagsEventChannel.setStreamHandler(new EventChannel.StreamHandler() {
                @Override
                public void onListen(Object arguments, EventChannel.EventSink events) {

                    readTagsEventSink = events;
                }

                @Override
                public void onCancel(Object arguments) {

                }
            });
        }

        Log.v("zxxrfid", "init  rfidWithUHF=" + rfidWithUHF);

        // The reader is obtained only once. A getInstance failure makes init return false, but the
        // result of rfidWithUHF.init() is not checked.
        if (rfidWithUHF == null) {

            try {
                rfidWithUHF = RFIDWithUHF.getInstance();
            } catch (Exception e) {

                Log.v("zxxrfid", "init  e=" + e);
                return false;
            }

            if (rfidWithUHF != null) {
                rfidWithUHF.init();
            }
        }

        return true;
    }

    public void setSingleTagMode(BinaryMessenger binaryMessenger) {

        // Creates the single-tag channel only if init has not already done so. It then ends any
        // bulk read so the two modes do not overlap.
        if (readSingleTagEventChannel == null) {
            readSingleTagEventChannel = new EventChannel(binaryMessenger, "com.yz.uhf/single_tag");
            readSingleTagEventChannel.setStreamHandler(new EventChannel.StreamHandler() {
                @Override
                public void onListen(Object arguments, EventChannel.EventSink events) {
                    readSingleTagEventSink = events;
                }

                @Override
                public void onCancel(Object arguments) {

                }
            });
        }

        stopReadTags();

        Log.v("zxxt", "change mode  " + Process.myPid());
    }

    public void setTagsMode(BinaryMessenger binaryMessenger) {

        // Creates the bulk channel only when it is missing. Unlike setSingleTagMode, it stops
        // nothing.
        if (readTagsEventChannel == null) {
            readTagsEventChannel = new EventChannel(binaryMessenger, "com.yz.uhf/tags");
            readTagsEventChannel.setStreamHandler(new EventChannel.StreamHandler() {
                @Override
                public void onListen(Object arguments, EventChannel.EventSink events) {

                    readTagsEventSink = events;
                }

                @Override
                public void onCancel(Object arguments) {

                }
            });
        }
    }

    private void setPower(int power) {
        if (rfidWithUHF != null) {
            rfidWithUHF.setPower(power);
        }
    }

    /**
     * Set by stopReadTags and cleared by readTags once inventory starts. It is volatile so the
     * worker loop sees writes made on other threads.
     */
    private volatile boolean isStopReadTags;

    /** Counts the stops; a bulk read queued before a later stop ends as soon as it starts. */
    private volatile int readTagsStops;

    public void stopReadTags() {
        isStopReadTags = true;
        // Bumping the counter makes a bulk read that is already queued, carrying the old value,
        // end on its first loop check.
        readTagsStops++;
        if (rfidWithUHF != null) {
            rfidWithUHF.stopInventory();
        }
    }

    private HandlerThread handlerThread;


    private Handler threadHandler;


    public void onDestroy() {

        // Order matters: stop first so the loop exits, then join the thread, then free the reader.
        stopReadTags();

        releaseThread();

        if (rfidWithUHF != null) {
            // releaseThread has waited for the read loop, so no loop reads the reader freed here.
            rfidWithUHF.free();
            rfidWithUHF = null;
        }
    }

    public void readSingleTagAction(Context context, BinaryMessenger binaryMessenger) {

        Log.v("zxxrfid", "readSingleTagAction  rfidWithUHF=" + rfidWithUHF);

        if (readSingleTagEventSink != null) {
            // Runs the blocking single inventory on the calling thread and sends its EPC, or ""
            // when no reader exists.
            readSingleTagEventSink.success(readSingleTag());
        }
    }

    public void readTagsAction(Context context, BinaryMessenger binaryMessenger) {
        Log.v("zxxrfid", "readTagsAction  rfidWithUHF=" + rfidWithUHF);

        // Stops any running loop before queuing a new read. The worker handles one message at a
        // time, so the new read starts only after the old loop has exited.
        stopReadTags();

        doInThread(ACTION_READ_TAGS);
    }

    private String readSingleTag() {

        if (rfidWithUHF != null) {

            String UII = rfidWithUHF.inventorySingleTag();
            Log.v("zxxrfid", "readSingleTag UII" + UII);
            return convertUiiToEPC(UII);
        }

        return "";
    }

    private void readTags(int stops) {

        Log.v("zxxrfid", "readTags  rfidWithUHF=" + rfidWithUHF);

        if (rfidWithUHF != null) {

            // Starts continuous inventory. On failure, the else branch calls stopReadTags, which
            // also bumps the counter.
            boolean result = rfidWithUHF.startInventoryTag(0, 0);

            if (result) {

                // The flag is reset here because stopReadTags set it just before the read was
                // queued; a stop that came after that is seen through readTagsStops.
                isStopReadTags = false;
                Log.i("zxxrfid", "ACTION_READ_TAGS");
                while (true) {

                    // stops is the counter value when the message was queued. For example, a read
                    // queued with 3 ends on its next pass once a later stop raises the counter to
                    // 4.
                    if (isStopReadTags || stops != readTagsStops) {
                        // That stop may have come before startInventoryTag.
                        rfidWithUHF.stopInventory();
                        break;
                    }

                    if (rfidWithUHF == null) {
                        break;
                    }

                    // Polled back to back. A null result, or one with fewer than two elements, is
                    // skipped.
                    String[] strArray = rfidWithUHF.readTagFromBuffer();

                    String PII;

                    if (strArray != null) {

                        if (strArray.length >= 2) {
                            PII = strArray[1];

                            PII = convertUiiToEPC(PII);

                            if (readTagsEventSink != null) {
                                final String EPC = PII;
                                // Sink calls are posted to the main looper because event sinks are
                                // used from the platform main thread. PII is copied to a final
                                // local so the lambda can capture it.
                                new Handler(Looper.getMainLooper()).post(() -> readTagsEventSink.success(EPC));
                            }
                        }

                    }
                }

            } else {

                stopReadTags();
            }
        }
    }


    private void doInThread(final int action) {


        // The thread and handler are created on first use and reused until releaseThread clears
        // both.
        if (handlerThread == null) {

            handlerThread = new HandlerThread("uhf_handler_thread");
            handlerThread.start();
        }

        if (threadHandler == null) {

            threadHandler = new Handler(handlerThread.getLooper()) {

                @Override
                public void handleMessage(@NonNull Message message) {
                    super.handleMessage(message);

                    if (message != null) {

                        int action = message.what;

                        if (ACTION_READ_SINGLE_TAG == action) {

                            Log.i("zxxrfid", "ACTION_READ_SINGLE_TAG");
                            if (readSingleTagEventSink != null) {
                                readSingleTagEventSink.success(readSingleTag());
                            }

                        } else if (ACTION_READ_TAGS == action) {
                            Log.v("zxxt", "doInThread  " + Process.myPid());
                            // arg1 carries the stop counter captured when the message was sent.
                            readTags(message.arg1);
                        }
                    }
                }
            };

        }

        // readTagsStops is read here, after any stopReadTags the caller has made, and travels as
        // arg1.
        threadHandler.sendMessage(threadHandler.obtainMessage(action, readTagsStops, 0));
    }

    private void releaseThread() {

        if (handlerThread != null) {

            // Quitting drops queued messages, but a running readTags loop only ends through the
            // stop flag set before this; join waits for it, so the reader is freed after it.
            handlerThread.getLooper().quit();
            try {
                handlerThread.join();
            } catch (InterruptedException e) {
                // Restores the interrupt flag. The fields below are then cleared even if the join
                // ended early.
                Thread.currentThread().interrupt();
            }
            handlerThread = null;
            threadHandler = null;
        }
    }

    private String convertUiiToEPC(String data) {

        if (rfidWithUHF != null && !TextUtils.isEmpty(data)) {
            // Conversion goes through the reader. A null reader or empty UII gives "", which
            // readTags still posts to the sink.
            return rfidWithUHF.convertUiiToEPC(data);
        }
        return "";
    }

}
