/*
 * Treats null, empty and whitespace-only strings, such as "  ", as blank.
 */
package com.melretia.damei.utils;

public class StringUtils {

    public static boolean isBlank(String str) {
        return str == null || "".equals(str.trim());
    }

}
