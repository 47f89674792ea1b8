// Stand-in for ESCPOS-ThermalPrinter-Android's EscPosPrinter (not served by any registry), written from the app's calls.
package com.dantsu.escposprinter;

import com.dantsu.escposprinter.connection.DeviceConnection;
import com.dantsu.escposprinter.exceptions.EscPosBarcodeException;
import com.dantsu.escposprinter.exceptions.EscPosConnectionException;
import com.dantsu.escposprinter.exceptions.EscPosEncodingException;
import com.dantsu.escposprinter.exceptions.EscPosParserException;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Turns formatted text into ESC/POS commands. Each line may start with [L], [C] or [R] (alignment)
 * and may hold &lt;b&gt;…&lt;/b&gt; and &lt;font size='normal|small|medium|tall|wide|big'&gt;…&lt;/font&gt;.
 */
public class EscPosPrinter {
    private static final byte ESC = 0x1B;
    private static final byte GS = 0x1D;
    private static final byte LF = 0x0A;
    private static final float CUT_FEED_MM = 20f; // paper between the print head and the cutter
    private static final Pattern TAG = Pattern.compile("<b>|</b>|<font size=['\"]([^'\"]*)['\"]>|</font>");

    private final DeviceConnection printerConnection;
    private final int printerDpi;

    /**
     * printerWidthMM and printerNbrCharactersPerLine are ignored in this stub, while the library
     * uses them to lay out each line.
     */
    public EscPosPrinter(DeviceConnection printerConnection, int printerDpi, float printerWidthMM, int printerNbrCharactersPerLine)
            throws EscPosConnectionException {
        if (printerConnection == null) throw new EscPosConnectionException("No printer connection.");
        this.printerConnection = printerConnection;
        this.printerDpi = printerDpi;
        printerConnection.connect();
        printerConnection.write(new byte[]{ESC, '@'}); // initialize the printer
    }

    public EscPosPrinter printFormattedText(String text, float mmFeedPaper)
            throws EscPosConnectionException, EscPosParserException, EscPosEncodingException, EscPosBarcodeException {
        if (!printerConnection.isConnected()) printerConnection.connect();
        writeFormattedText(text, mmFeedPaper);
        printerConnection.send();
        return this;
    }

    /** Prints, feeds the paper past the cutter and cuts; the connection is then closed (the next print reopens it). */
    public EscPosPrinter printFormattedTextAndCut(String text)
            throws EscPosConnectionException, EscPosParserException, EscPosEncodingException, EscPosBarcodeException {
        if (!printerConnection.isConnected()) printerConnection.connect();
        writeFormattedText(text, CUT_FEED_MM);
        printerConnection.write(new byte[]{GS, 'V', 1});
        printerConnection.send();
        printerConnection.disconnect();
        return this;
    }

    private void writeFormattedText(String text, float mmFeedPaper) throws EscPosParserException {
        String[] lines = text.split("\n", -1);
        int count = text.endsWith("\n") ? lines.length - 1 : lines.length; // a final \n ends the last line
        for (int i = 0; i < count; i++) writeLine(lines[i]);
        int dots = Math.round(mmFeedPaper / 25.4f * printerDpi);
        for (; dots > 0; dots -= 255) printerConnection.write(new byte[]{ESC, 'J', (byte) Math.min(dots, 255)});
    }

    private void writeLine(String line) throws EscPosParserException {
        int align = 0;
        // Only a leading alignment tag is read, and it sets the alignment of the whole line; the
        // library also takes [L], [C] and [R] in the middle of a line to make columns, which this
        // stub prints as text.
        if (line.startsWith("[L]") || line.startsWith("[C]") || line.startsWith("[R]")) {
            align = "LCR".indexOf(line.charAt(1));
            line = line.substring(3);
        }
        printerConnection.write(new byte[]{ESC, 'a', (byte) align});
        Matcher m = TAG.matcher(line);
        int start = 0;
        // Only <b> and <font size> are understood here; other library tags such as <u>, <barcode>
        // or <qrcode> go to the printer as plain text in this stub.
        while (m.find()) {
            printerConnection.write(line.substring(start, m.start()).getBytes());
            String tag = m.group();
            if (tag.equals("<b>")) printerConnection.write(new byte[]{ESC, 'E', 1});
            else if (tag.equals("</b>")) printerConnection.write(new byte[]{ESC, 'E', 0});
            else if (tag.equals("</font>")) printerConnection.write(new byte[]{GS, '!', 0});
            else printerConnection.write(new byte[]{GS, '!', fontSize(m.group(1))});
            start = m.end();
        }
        printerConnection.write(line.substring(start).getBytes());
        printerConnection.write(new byte[]{LF});
    }

    /** GS ! n: high nibble = width multiplier - 1, low nibble = height multiplier - 1; nothing below normal. */
    private static byte fontSize(String size) throws EscPosParserException {
        switch (size) {
            case "normal":
            case "small":
                return 0x00;
            case "medium":
            case "tall":
                return 0x01;
            case "wide":
                return 0x10;
            case "big":
                return 0x11;
            default:
                throw new EscPosParserException("Unknown font size: " + size);
        }
    }
}
