/*
 * Two null-safe string checks: hasText("  ") is false, and isEmpty("  ") is false as well, because
 * only hasText trims.
 */
package com.elteno.base.utils;

public class StringUtils {

    /**
     * True when the string holds at least one character that is not white space.
     */
    public static boolean hasText(String str) {
        return str != null && str.trim().length() > 0;
    }

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }
}
