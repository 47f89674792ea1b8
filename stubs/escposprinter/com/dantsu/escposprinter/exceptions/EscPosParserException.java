// Stand-in for ESCPOS-ThermalPrinter-Android's EscPosParserException (not served by any registry), written from the app's calls.
package com.dantsu.escposprinter.exceptions;

/** Thrown when the formatted text cannot be parsed. */
public class EscPosParserException extends Exception {
    public EscPosParserException(String message) {
        super(message);
    }
}
