/*
 * Serializes any object to JSON with one shared Gson using default settings.
 */
package com.garnero.dida.utils;

import com.google.gson.Gson;

import java.io.IOException;

/**
 * JSON 工具 (Gson)
 */
public class JsonTools {
    public static Gson gson = new Gson();

    public static String buildJsonStr(Object object) throws IOException {
        return gson.toJson(object);
    }
}
