package com.valderex.valderex_pud_bluetooth_uhf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;
import android.widget.Toast;

import com.example.bluetooth.uhf.BluetoothUhfReader;

/**
 * Bluetooth side of the plugin: the phone's adapter (on/off, discovery) and the connection to the
 * UHF reader. Replies go out through ValderexPudBluetoothUhfPlugin.sendResult as
 * "command,result[,value]"; each device found goes to Dart as "scanDevice" with "name,address".
 */
public class YZDeviceScanUtil {

    private static YZDeviceScanUtil yzDeviceScanUtil;

    private Context context;

    /** The context the discovery receiver is registered on. */
    private Context receiverContext;

    private final BluetoothUhfReader reader = BluetoothUhfReader.getInstance();

    /**
     * Set by setMode. True: the reader's trigger key reads one tag. False: it starts or stops
     * continuous reading.
     */
    public boolean isSingle;

    /** Each device that discovery finds is handed to Dart. */
    private final BroadcastReceiver foundReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            if (device != null) {
                Log.i("devtag", "devtag android found " + device.getAddress());
                ValderexPudBluetoothUhfPlugin.nativeCallBackActionMethodChannel.invokeMethod("scanDevice",
                        device.getName() + "," + device.getAddress());
            }
        }
    };

    /**
     * One shared instance; it works with the latest caller's context.
     */
    public static synchronized YZDeviceScanUtil getYzDeviceScanUtil(Context context) {
        if (yzDeviceScanUtil == null) {
            yzDeviceScanUtil = new YZDeviceScanUtil();
        }
        yzDeviceScanUtil.context = context;
        return yzDeviceScanUtil;
    }

    private BluetoothAdapter getAdapter() {
        return BluetoothAdapter.getDefaultAdapter();
    }

    /** Hooks up the reader's trigger key. */
    public void init() {
        reader.setKeyListener(new BluetoothUhfReader.KeyListener() {
            @Override
            public void onKeyDown() {
                YZReadTagUtil.getYZReadTagUtil(context).onKeyDown(isSingle);
            }
        });
        ValderexPudBluetoothUhfPlugin.sendResult("init,success");
    }

    public boolean isBluetoothOpen() {
        BluetoothAdapter adapter = getAdapter();
        return adapter != null && adapter.isEnabled();
    }

    public void openBluetooth() {
        BluetoothAdapter adapter = getAdapter();
        if (adapter != null && (adapter.isEnabled() || adapter.enable())) {
            ValderexPudBluetoothUhfPlugin.sendResult("openBluetooth,success");
        } else {
            ValderexPudBluetoothUhfPlugin.sendResult("openBluetooth,failed");
        }
    }

    /**
     * Starts discovery. With Bluetooth off it fails, and with needTips "true" a toast asks to turn
     * Bluetooth on.
     */
    public void onScan(String needTips) {
        BluetoothAdapter adapter = getAdapter();
        if (!isBluetoothOpen()) {
            if ("true".equals(needTips)) {
                Toast.makeText(context, "请先打开蓝牙", Toast.LENGTH_SHORT).show();
            }
            ValderexPudBluetoothUhfPlugin.sendResult("scan,failed");
            return;
        }
        if (receiverContext != context) {
            context.registerReceiver(foundReceiver, new IntentFilter(BluetoothDevice.ACTION_FOUND));
            receiverContext = context;
        }
        if (adapter.isDiscovering()) {
            adapter.cancelDiscovery();
        }
        ValderexPudBluetoothUhfPlugin.sendResult(adapter.startDiscovery() ? "scan,success" : "scan,failed");
    }

    public void connect(String address) {
        BluetoothAdapter adapter = getAdapter();
        if (isBluetoothOpen()) {
            // Discovery slows a connection down.
            adapter.cancelDiscovery();
        }
        if (isBluetoothOpen() && reader.connect(address)) {
            ValderexPudBluetoothUhfPlugin.sendResult("connect,success," + address);
        } else {
            ValderexPudBluetoothUhfPlugin.sendResult("connect,failed," + address);
        }
    }

    public void isConnect() {
        if (reader.isConnected()) {
            ValderexPudBluetoothUhfPlugin.sendResult("isConnect,true," + reader.getConnectedAddress());
        } else {
            ValderexPudBluetoothUhfPlugin.sendResult("isConnect,false");
        }
    }

    public void reName(String newName) {
        if (reader.setName(newName)) {
            ValderexPudBluetoothUhfPlugin.sendResult("reName,success," + newName);
        } else {
            ValderexPudBluetoothUhfPlugin.sendResult("reName,failed");
        }
    }

    public void disConnect(String address) {
        YZReadTagUtil.getYZReadTagUtil(context).stopReading();
        reader.disconnect();
        ValderexPudBluetoothUhfPlugin.sendResult("disConnect,success," + address);
    }

    public void getBattery() {
        int battery = reader.getBattery();
        if (battery >= 0) {
            ValderexPudBluetoothUhfPlugin.sendResult("getBattery,success," + battery);
        } else {
            ValderexPudBluetoothUhfPlugin.sendResult("getBattery,failed");
        }
    }
}
