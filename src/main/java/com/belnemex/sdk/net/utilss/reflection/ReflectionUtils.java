/*
 * discoverType returns the class itself, which serves as the Gson target Type.
 */
package com.belnemex.sdk.net.utilss.reflection;

import java.lang.reflect.Type;

/**
 * 反射工具: 给出实体类对应的类型.
 */
public class ReflectionUtils {

  public static Type discoverType(Class<?> clazz) {
    return clazz;
  }

}
