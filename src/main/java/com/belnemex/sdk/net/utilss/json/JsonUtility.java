/*
 * Maps JSON onto objects with one shared Gson, matching keys to field names. It returns Object, so
 * callers cast, and empty input yields null.
 */
package com.belnemex.sdk.net.utilss.json;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * 把json按字段名映射到实体对象.
 */
public class JsonUtility {

  private static final Gson GSON = new Gson();

  public static Object createStrongObjectFromJSON(Type type, String json) {
    return GSON.fromJson(json, type);
  }

}
