// Stand-in for ESCPOS-ThermalPrinter-Android's UsbConnection (not served by any registry), written from the app's calls.
package com.dantsu.escposprinter.connection.usb;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import com.dantsu.escposprinter.connection.DeviceConnection;
import com.dantsu.escposprinter.exceptions.EscPosConnectionException;

/** Sends bytes to a USB printer through the first bulk OUT endpoint of its interfaces. */
public class UsbConnection extends DeviceConnection {
    private static final int CHUNK = 16384;
    private static final int TIMEOUT_MS = 5000;

    private final UsbManager usbManager;
    private final UsbDevice usbDevice;
    private UsbDeviceConnection connection;
    private UsbInterface usbInterface;
    private UsbEndpoint endpoint;

    public UsbConnection(UsbManager usbManager, UsbDevice usbDevice) {
        this.usbManager = usbManager;
        this.usbDevice = usbDevice;
    }

    public UsbDevice getDevice() {
        return usbDevice;
    }

    @Override
    public boolean isConnected() {
        return connection != null;
    }

    @Override
    public UsbConnection connect() throws EscPosConnectionException {
        if (isConnected()) return this;
        for (int i = 0; i < usbDevice.getInterfaceCount() && endpoint == null; i++) {
            UsbInterface iface = usbDevice.getInterface(i);
            for (int j = 0; j < iface.getEndpointCount() && endpoint == null; j++) {
                UsbEndpoint ep = iface.getEndpoint(j);
                if (ep.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK && ep.getDirection() == UsbConstants.USB_DIR_OUT) {
                    usbInterface = iface;
                    endpoint = ep;
                }
            }
        }
        if (endpoint == null) throw new EscPosConnectionException("The USB device has no bulk OUT endpoint.");
        UsbDeviceConnection opened = usbManager.openDevice(usbDevice);
        if (opened == null) throw new EscPosConnectionException("Unable to open the USB device.");
        if (!opened.claimInterface(usbInterface, true)) {
            opened.close();
            throw new EscPosConnectionException("Unable to claim the USB printer interface.");
        }
        connection = opened;
        return this;
    }

    @Override
    public UsbConnection disconnect() {
        data.reset();
        if (connection != null) {
            connection.releaseInterface(usbInterface);
            connection.close();
            connection = null;
        }
        return this;
    }

    @Override
    public void send() throws EscPosConnectionException {
        if (!isConnected()) throw new EscPosConnectionException("The USB printer is not connected.");
        byte[] bytes = data.toByteArray();
        data.reset();
        for (int offset = 0; offset < bytes.length; ) {
            int sent = connection.bulkTransfer(endpoint, bytes, offset, Math.min(CHUNK, bytes.length - offset), TIMEOUT_MS);
            if (sent <= 0) throw new EscPosConnectionException("Unable to send data to the USB printer.");
            offset += sent;
        }
    }
}
