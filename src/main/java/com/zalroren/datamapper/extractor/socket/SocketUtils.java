/*
 * Cuts strings by byte offsets in the platform default charset rather than by character index, and
 * returns "" for null input. Example: "abcdef" from 2 gives "cdef", and from 2 to 4 gives "cd". A
 * multi-byte character cut at an offset decodes as replacement characters.
 */
package com.zalroren.datamapper.extractor.socket;

import java.util.Arrays;

public class SocketUtils {
    private SocketUtils() {

    }

    public static String subStr(String org, int start) {
        if (org == null)
            return "";

        byte[] bytes = org.getBytes();
        byte[] subBytes = Arrays.copyOfRange(bytes, start, bytes.length);
        return new String(subBytes);
    }

    public static String subStr(String org, int start, int end) {
        if (org == null)
            return "";

        // Arrays.copyOfRange throws when start is past the byte length or greater than end. An end
        // past the length pads with zero bytes, which decode as NUL characters.
        byte[] bytes = org.getBytes();
        byte[] subBytes = Arrays.copyOfRange(bytes, start, end);
        return new String(subBytes);
    }
}
