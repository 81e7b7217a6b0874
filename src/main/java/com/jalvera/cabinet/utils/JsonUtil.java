/*
 * Parses JSON into a given class through one shared Gson instance, which is thread-safe.
 */
package com.jalvera.cabinet.utils;

import com.google.gson.Gson;

public class JsonUtil {

    private static final Gson GSON = new Gson();

    public static <T> T json2Bean(String json, Class<T> type) {
        return GSON.fromJson(json, type);
    }
}
