/*
 * Thin wrappers over android.util.Log: i takes the caller's tag, while e always uses the fixed
 * TAG.
 */
package com.belnemex.mobile.log;

/**
 * SDK 的日志输出.
 */
public class Log {

  private static final String TAG = "BelnemexSDK";

  public static void i(String tag, String msg) {
    android.util.Log.i(tag, msg);
  }

  public static void e(String msg) {
    android.util.Log.e(TAG, msg);
  }

}
