/*
 * Outcome of one HTTP call: the status code, or 408 or -1 from HttpUtility, and the body text.
 */
package com.belnemex.sdk.net;

/**
 * http请求的结果: 状态码及返回内容.
 */
public class HttpCallResult {

  public int state;

  public String result;

}
