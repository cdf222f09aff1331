package com.garnero.dida.utils;

import com.google.gson.Gson;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.io.StringWriter;

/**
 * JSON 工具 (Gson)
 */
public class JsonTools {
    public static Gson gson = new Gson();

    public static String buildJsonStr(Object object) throws IOException {
        StringWriter out = new StringWriter();
        JsonWriter writer = new JsonWriter(out);
        gson.toJson(object, object.getClass(), writer);
        writer.close();
        return out.toString();
    }
}
