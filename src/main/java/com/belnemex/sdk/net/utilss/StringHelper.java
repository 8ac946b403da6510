/*
 * isBlank is true for null, empty or whitespace-only strings.
 */
package com.belnemex.sdk.net.utilss;

/**
 * 字符串工具.
 */
public class StringHelper {

  public static boolean isBlank(String value) {
    return value == null || value.trim().isEmpty();
  }

}
