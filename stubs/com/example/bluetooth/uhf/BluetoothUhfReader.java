// Stand-in for the Bluetooth UHF reader device: one reader that connects by address; the host sets its tags in field and battery.
package com.example.bluetooth.uhf;

import android.bluetooth.BluetoothAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

public class BluetoothUhfReader {

    /** Called when the reader's trigger key is pressed. */
    public interface KeyListener {
        void onKeyDown();
    }

    private static final BluetoothUhfReader INSTANCE = new BluetoothUhfReader();

    // Host side: what the antenna can see, and the charge left.
    private static final List<String> tagsInField = new ArrayList<>();
    private static volatile int battery = 100;

    private final ConcurrentLinkedQueue<String> buffer = new ConcurrentLinkedQueue<>();
    private volatile String connectedAddress;
    private volatile String name = "UHF-Reader";
    private volatile KeyListener keyListener;
    private volatile Thread inventoryThread;

    public static BluetoothUhfReader getInstance() {
        return INSTANCE;
    }

    /** Host: the tags now in the reader's field, replacing the earlier ones. */
    public static void setTagsInField(List<String> epcs) {
        synchronized (tagsInField) {
            tagsInField.clear();
            tagsInField.addAll(epcs);
        }
    }

    /** Host: the battery level in percent. */
    public static void setBattery(int percent) {
        battery = percent;
    }

    private static List<String> field() {
        synchronized (tagsInField) {
            return new ArrayList<>(tagsInField);
        }
    }

    /** Connects over Bluetooth; fails on a malformed address. */
    public synchronized boolean connect(String address) {
        if (address == null || !BluetoothAdapter.checkBluetoothAddress(address)) {
            return false;
        }
        connectedAddress = address;
        return true;
    }

    public synchronized void disconnect() {
        stopInventory();
        connectedAddress = null;
    }

    public boolean isConnected() {
        return connectedAddress != null;
    }

    public String getConnectedAddress() {
        return connectedAddress;
    }

    /** Battery in percent, or -1 when not connected. */
    public int getBattery() {
        return isConnected() ? battery : -1;
    }

    public String getName() {
        return name;
    }

    /** Sets the reader's Bluetooth name; false when not connected or the name is empty. */
    public boolean setName(String newName) {
        if (!isConnected() || newName == null || newName.isEmpty()) {
            return false;
        }
        name = newName;
        return true;
    }

    /** One inventory round: the EPC of one tag in the field, or null when none answers. */
    public String inventorySingleTag() {
        if (!isConnected()) {
            return null;
        }
        List<String> field = field();
        return field.isEmpty() ? null : field.get(0);
    }

    /** Starts continuous inventory: every round puts each tag in the field into the buffer. */
    public synchronized boolean startInventory() {
        if (!isConnected()) {
            return false;
        }
        if (inventoryThread == null) {
            Thread thread = new Thread(() -> {
                while (inventoryThread == Thread.currentThread()) {
                    buffer.addAll(field());
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }, "bluetooth-uhf-inventory");
            inventoryThread = thread;
            thread.start();
        }
        return true;
    }

    public boolean isInventorying() {
        return inventoryThread != null;
    }

    /** The next EPC read by continuous inventory, or null when the buffer is empty. */
    public String readTagFromBuffer() {
        return buffer.poll();
    }

    public synchronized void stopInventory() {
        Thread thread = inventoryThread;
        inventoryThread = null;
        if (thread != null) {
            thread.interrupt();
            try {
                thread.join();
            } catch (InterruptedException ignored) {
                Thread.currentThread().interrupt();
            }
        }
        buffer.clear();
    }

    public void setKeyListener(KeyListener listener) {
        keyListener = listener;
    }

    /** Host: the trigger key on the reader is pressed. */
    public void pressKey() {
        KeyListener listener = keyListener;
        if (isConnected() && listener != null) {
            listener.onKeyDown();
        }
    }
}
