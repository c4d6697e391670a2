/*
 * Holds a static null-or-empty check on strings and cannot be instantiated.
 */
package com.zalroren.common.system;

public class ESBUtils {
    private ESBUtils() {

    }

    /**
     * True for null or "".
     */
    public static boolean isEmpty(String string) {
        return string == null || string.length() == 0;
    }
}
