/*
 * Converts between objects and JSON text through one shared Gson instance. Both parse overloads
 * return null, instead of throwing, when the input is null or cannot be parsed.
 */
package com.belnemex.hnzyydx.common.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

/**
 * json与对象的转换, 只处理带@Expose的字段
 */
public class GsonUtils {

    private static final Gson GSON = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();

    public static String objectToJson(Object object) {
        return GSON.toJson(object);
    }

    /** json为空或者格式错误时返回null */
    public static <T> T parseJson(String json, Class<T> clazz) {
        if (json == null) {
            return null;
        }
        // Malformed text or a type mismatch raises a JsonParseException subtype, which is turned
        // into null; other runtime exceptions still propagate to the caller.
        try {
            return GSON.fromJson(json, clazz);
        } catch (JsonParseException e) {
            return null;
        }
    }

    /**
     * Works like the Class overload but takes a TypeToken, so generic targets such as a list of
     * some element type keep their element type.
     */
    public static <T> T parseJson(String json, TypeToken<T> typeToken) {
        if (json == null) {
            return null;
        }
        try {
            return GSON.fromJson(json, typeToken.getType());
        } catch (JsonParseException e) {
            return null;
        }
    }
}
