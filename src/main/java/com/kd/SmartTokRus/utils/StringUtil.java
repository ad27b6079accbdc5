/*
 * Offers static string helpers: zlib compression of a string's bytes and the matching
 * decompression back to a string, plus small null, equality and suffix checks that each return one
 * of their arguments or a boolean.
 */
package com.kd.SmartTokRus.utils;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

public class StringUtil {
    public static byte[] compress(String str) throws IOException {
        // Uses the platform default charset; decompress decodes with the same default, so both
        // must run under matching charsets.
        byte[] input = str.getBytes();
        Deflater deflater = new Deflater();
        deflater.setLevel(Deflater.BEST_COMPRESSION);
        deflater.setInput(input);
        deflater.finish();
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream(input.length);
        byte[] buffer = new byte[1024];
        // finish() above marks the input complete, so deflate keeps producing 1024-byte chunks
        // until the whole zlib stream has been written out.
        while (!deflater.finished()) {
            int count = deflater.deflate(buffer);
            outputStream.write(buffer, 0, count);
        }
        outputStream.close();
        deflater.end();
        return outputStream.toByteArray();
    }

    public static String decompress(byte[] buf) throws Exception {
        Inflater inflater = new Inflater();
        inflater.setInput(buf);
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        try {
            while (!inflater.finished()) {
                int count = inflater.inflate(buffer);
                // No output while more input is wanted means the data ended before the zlib stream
                // did; without this check the loop would never reach finished().
                if (count == 0 && inflater.needsInput()) {
                    throw new EOFException("Unexpected end of ZLIB input stream");
                }
                outputStream.write(buffer, 0, count);
            }
            outputStream.close();
        } finally {
            // Runs even when inflate throws on malformed data, releasing the inflater's native
            // resources.
            inflater.end();
        }
        return new String(outputStream.toByteArray());
    }

    public static boolean isNullOrBlank(String s) {
        // Only null and the empty string count; a string of spaces such as " " is not blank.
        return s == null || "".equals(s);
    }

    public static String isNullOrBlank(String s, String replace) {
        return StringUtil.isNullOrBlank(s) ? replace : s;
    }

    public static String iif(String condition, String v, String t, String f) {
        // A null condition throws NullPointerException; example: iif("a", "a", "yes", "no")
        // returns "yes".
        return (condition.equals(v) ? t : f);
    }

    public static String iif(String a, String v, String r) {
        // Example: iif("N/A", "N/A", "") returns "", while any other first argument is returned
        // unchanged.
        return (a.equals(v) ? r : a);
    }

    public static String removeEndWith(String value, String end) {
        // Example: removeEndWith("file.txt", ".txt") gives "file"; only one trailing occurrence is
        // removed, and an empty end returns the value unchanged.
        return value.endsWith(end) ? value.substring(0, value.length() - end.length()) : value;
    }

    public static String isNull(String value, String def) {
        return value == null ? def : value;
    }
}
