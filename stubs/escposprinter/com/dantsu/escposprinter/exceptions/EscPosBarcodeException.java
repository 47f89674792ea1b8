// Stand-in for ESCPOS-ThermalPrinter-Android's EscPosBarcodeException (not served by any registry), written from the app's calls.
package com.dantsu.escposprinter.exceptions;

/** Thrown when a barcode cannot be printed. */
public class EscPosBarcodeException extends Exception {
    public EscPosBarcodeException(String message) {
        super(message);
    }
}
