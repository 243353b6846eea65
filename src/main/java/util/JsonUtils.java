/*
 * Converts JSON text or a parsed element into a given class with one shared Gson instance. It
 * returns null instead of throwing on null input, JSON null, or a parse or type mismatch.
 */
package util;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

/**
 * Gson conversions; null when the element is missing or does not fit.
 */
public class JsonUtils {

    private static final Gson gson = new Gson();

    public static <T> T fromJson(String json, Class<T> type) {
        if (json == null) return null;
        try {
            return gson.fromJson(json, type);
        } catch (RuntimeException e) {
            return null;
        }
    }

    public static <T> T fromJson(JsonElement element, Class<T> type) {
        if (element == null || element.isJsonNull()) return null;
        try {
            return gson.fromJson(element, type);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
