// Stand-in for the com.zj.btsdk Bluetooth printer SDK (a vendor jar, not served by any registry), written from the app's calls.
package com.zj.btsdk;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.util.Collections;
import java.util.Set;

/**
 * Bluetooth printer service without a radio link: connect() to a paired device reports CONNECTING
 * then CONNECTED through the Handler (any other device: UNABLE_CONNECT), and what is written while connected is kept in memory (see printed()).
 */
public class BluetoothService {
    public static final int STATE_NONE = 0;
    public static final int STATE_LISTEN = 1;
    public static final int STATE_CONNECTING = 2;
    public static final int STATE_CONNECTED = 3;

    public static final int MESSAGE_STATE_CHANGE = 1;
    public static final int MESSAGE_READ = 2;
    public static final int MESSAGE_WRITE = 3;
    public static final int MESSAGE_DEVICE_NAME = 4;
    public static final int MESSAGE_TOAST = 5;
    public static final int MESSAGE_CONNECTION_LOST = 6;
    public static final int MESSAGE_UNABLE_CONNECT = 7;

    private static final ByteArrayOutputStream PRINTED = new ByteArrayOutputStream();

    private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    private final Handler handler;
    private int state = STATE_NONE;

    public BluetoothService(Context context, Handler handler) {
        this.handler = handler;
    }

    /** Every byte the printer has received so far, over all instances. */
    public static byte[] printed() {
        synchronized (PRINTED) {
            return PRINTED.toByteArray();
        }
    }

    public Set<BluetoothDevice> getPairedDev() {
        return adapter == null ? Collections.<BluetoothDevice>emptySet() : adapter.getBondedDevices();
    }

    public boolean isDiscovering() {
        return adapter != null && adapter.isDiscovering();
    }

    public boolean cancelDiscovery() {
        return adapter != null && adapter.cancelDiscovery();
    }

    public boolean startDiscovery() {
        return adapter != null && adapter.startDiscovery();
    }

    public boolean isBTopen() {
        return adapter != null && adapter.isEnabled();
    }

    public BluetoothDevice getDevByMac(String mac) {
        if (adapter == null || mac == null || !BluetoothAdapter.checkBluetoothAddress(mac)) return null;
        return adapter.getRemoteDevice(mac);
    }

    public synchronized int getState() {
        return state;
    }

    private synchronized void setState(int newState) {
        state = newState;
        if (handler != null) handler.obtainMessage(MESSAGE_STATE_CHANGE, newState, -1).sendToTarget();
    }

    /** Reports CONNECTING, then CONNECTED on the Handler's looper (unless stop() came first); only a paired device answers. */
    public synchronized void connect(BluetoothDevice device) {
        if (device == null || !getPairedDev().contains(device)) {
            if (handler != null) handler.obtainMessage(MESSAGE_UNABLE_CONNECT).sendToTarget();
            return;
        }
        setState(STATE_CONNECTING);
        if (handler == null) {
            state = STATE_CONNECTED;
            return;
        }
        handler.post(() -> {
            synchronized (BluetoothService.this) {
                if (state == STATE_CONNECTING) setState(STATE_CONNECTED);
            }
        });
    }

    public synchronized void stop() {
        state = STATE_NONE;
    }

    /** Bytes reach the printer only while connected, as over a real link. */
    public void write(byte[] data) {
        if (data == null || getState() != STATE_CONNECTED) return;
        synchronized (PRINTED) {
            PRINTED.write(data, 0, data.length);
        }
    }

    /** Prints msg as one line, in charset when one is named, else the default one. */
    public void sendMessage(String msg, String charset) {
        if (msg == null) return;
        String line = msg + "\n";
        write(charset == null || charset.isEmpty() ? line.getBytes() : line.getBytes(Charset.forName(charset)));
    }
}
