// Stand-in for ESCPOS-ThermalPrinter-Android's DeviceConnection (not served by any registry), written from the app's calls.
package com.dantsu.escposprinter.connection;

import com.dantsu.escposprinter.exceptions.EscPosConnectionException;

import java.io.ByteArrayOutputStream;

/** A link to a printer: bytes are buffered by write() and go out on send(). */
public abstract class DeviceConnection {
    protected final ByteArrayOutputStream data = new ByteArrayOutputStream();

    public abstract boolean isConnected();

    public abstract DeviceConnection connect() throws EscPosConnectionException;

    public abstract DeviceConnection disconnect();

    /** Sends the buffered bytes and empties the buffer. */
    public abstract void send() throws EscPosConnectionException;

    public void write(byte[] bytes) {
        data.write(bytes, 0, bytes.length);
    }
}
