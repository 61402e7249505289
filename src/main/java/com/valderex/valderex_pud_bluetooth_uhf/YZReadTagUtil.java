package com.valderex.valderex_pud_bluetooth_uhf;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.example.bluetooth.uhf.BluetoothUhfReader;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Tag reads on the connected Bluetooth UHF reader. Replies go out through
 * ValderexPudBluetoothUhfPlugin.sendResult; tags found by continuous reading go to Dart as
 * "readTags" with the EPC, each EPC once until clearData.
 */
public class YZReadTagUtil {

    private static YZReadTagUtil yzReadTagUtil;

    private final BluetoothUhfReader reader = BluetoothUhfReader.getInstance();

    private final Handler handler = new Handler(Looper.getMainLooper());

    /** EPCs sent to Dart since the last clearData. */
    private final Set<String> readEpcs = Collections.synchronizedSet(new HashSet<String>());

    private Thread readThread;

    public static synchronized YZReadTagUtil getYZReadTagUtil(Context context) {
        if (yzReadTagUtil == null) {
            yzReadTagUtil = new YZReadTagUtil();
        }
        return yzReadTagUtil;
    }

    public void readTags() {
        ValderexPudBluetoothUhfPlugin.sendResult(startReading() ? "readTags,success" : "readTags,failed");
    }

    /** Single inventory: the EPC read is the reply. */
    public void inventory() {
        String epc = reader.inventorySingleTag();
        ValderexPudBluetoothUhfPlugin.sendResult(epc != null ? epc : "readSingleTag,failed");
    }

    public void stop() {
        stopReading();
        ValderexPudBluetoothUhfPlugin.sendResult("stop,success");
    }

    public void clearData() {
        readEpcs.clear();
        ValderexPudBluetoothUhfPlugin.sendResult("clearData,success");
    }

    /** The reader's trigger key: one tag in single mode, else starts or stops continuous reading. */
    void onKeyDown(boolean single) {
        if (single) {
            final String epc = reader.inventorySingleTag();
            if (epc != null) {
                sendToDart("readSingleTag", epc);
            }
        } else if (isReading()) {
            stopReading();
        } else {
            startReading();
        }
    }

    private synchronized boolean isReading() {
        return readThread != null;
    }

    /** Starts continuous inventory and a thread that hands each new EPC from the buffer to Dart. */
    synchronized boolean startReading() {
        if (!reader.startInventory()) {
            return false;
        }
        if (readThread == null) {
            readThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    while (isCurrentReadThread() && reader.isInventorying()) {
                        String epc = reader.readTagFromBuffer();
                        if (epc == null) {
                            try {
                                Thread.sleep(20);
                            } catch (InterruptedException e) {
                                break;
                            }
                        } else if (readEpcs.add(epc)) {
                            sendToDart("readTags", epc);
                        }
                    }
                    synchronized (YZReadTagUtil.this) {
                        if (readThread == Thread.currentThread()) {
                            readThread = null;
                        }
                    }
                }
            }, "bluetooth-uhf-read");
            readThread.start();
        }
        return true;
    }

    private synchronized boolean isCurrentReadThread() {
        return readThread == Thread.currentThread();
    }

    /** Stops continuous reading, without a reply. */
    void stopReading() {
        Thread thread;
        synchronized (this) {
            thread = readThread;
            readThread = null;
        }
        reader.stopInventory();
        if (thread != null) {
            thread.interrupt();
            try {
                thread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    private void sendToDart(final String method, final String epc) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                ValderexPudBluetoothUhfPlugin.nativeCallBackActionMethodChannel.invokeMethod(method, epc);
            }
        });
    }
}
