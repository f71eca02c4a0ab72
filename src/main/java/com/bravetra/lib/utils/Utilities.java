/*
 * Static helpers for timer ticks, byte arrays and file names.
 */
package com.bravetra.lib.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Utilities {

    static private final Pattern FILE_NAME_PATTERN = Pattern.compile("[/\\\\:\\*\\?\"<>|]");
    static private final int PRESCALER = 8;
    static private final int FREQUENZ = 8000000;

    /**
     * With the /8 prescaler at 8 MHz, each tick is 1 µs. So 1500 ticks is 1.5 ms, which rounds
     * half-up to 2.
     */
    public static int computeMsFromTimerCounter(int timerCounter) {
        return (int) (((timerCounter * PRESCALER / (double) FREQUENZ) * 1000.0) + 0.5);
    }

    /**
     * toIndex must be at least data.length. The copy keeps data, and the new tail is filled with
     * fillvalue.
     */
    public static byte[] increaseByteBuffer(byte[] data, int toIndex, byte fillvalue) {
        byte[] b = new byte[toIndex];
        System.arraycopy(data, 0, b, 0, data.length);
        for (int i = data.length; i < toIndex; i++) {
            b[i] = fillvalue;
        }
        return b;
    }

    /**
     * Returns false if the name contains any of / \ : * ? " < > |.
     */
    public static boolean isValidFileName(String fileName) {
        Matcher m = Utilities.FILE_NAME_PATTERN.matcher(fileName);
        return !m.find();
    }
}
