// Stand-in for ESCPOS-ThermalPrinter-Android's EscPosConnectionException (not served by any registry), written from the app's calls.
package com.dantsu.escposprinter.exceptions;

/** Thrown when the printer connection cannot be opened or written. */
public class EscPosConnectionException extends Exception {
    public EscPosConnectionException(String message) {
        super(message);
    }
}
