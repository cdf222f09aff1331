/*
 * Encodes the text's UTF-8 bytes as Base64 on one line, with no line breaks added.
 */
package com.garnero.dida.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Base64 (NO_WRAP) of UTF-8 text
 */
public class Base64Utils {
    public static String getBase64Str(String text) {
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }
}
