/*
 * Checked exception for a failed request, such as status 500 in BaseServiceTest.
 */
package com.belnemex.sdk.net.exception;

/**
 * 网络或服务器异常.
 */
public class NetworkException extends Exception {

  public NetworkException(String message) {
    super(message);
  }

}
