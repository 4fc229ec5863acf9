/*
 * Converts between JSON text and objects with a new Gson per call; the caller's assignment decides
 * fromJson's result type.
 */
package com.zenrinor.launcher.util;

import com.google.gson.Gson;

import java.lang.reflect.Type;

public final class JsonUtils {
  public static <T> T fromJson(String json, Type type) {
    Gson gson = new Gson();
    return gson.fromJson(json, type);
  }

  public static String toJson(Object object) {
    Gson gson = new Gson();
    return gson.toJson(object);
  }
}
