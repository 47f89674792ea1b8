// Stand-in for ESCPOS-ThermalPrinter-Android's EscPosEncodingException (not served by any registry), written from the app's calls.
package com.dantsu.escposprinter.exceptions;

/** Thrown when text cannot be encoded for the printer. */
public class EscPosEncodingException extends Exception {
    public EscPosEncodingException(String message) {
        super(message);
    }
}
