/*
 * Checked exception with a fixed message; status 408 maps here.
 */
package com.belnemex.sdk.net.exception;

/**
 * 请求超时.
 */
public class TimeoutException extends Exception {

  public TimeoutException() {
    super("请求超时");
  }

}
