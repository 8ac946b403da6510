/*
 * Writes debug text to the Android log under the caller's tag.
 */
package com.belnemex.sdk.net.utilss;

import android.util.Log;

/**
 * 运行时的调试输出.
 */
public class RuntimeContext {

  public static void writeDebugMsg(String tag, String msg) {
    Log.d(tag, msg);
  }

}
