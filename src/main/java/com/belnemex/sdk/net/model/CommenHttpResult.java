/*
 * Common answer fields filled from JSON: ret, error code, message and sessionid. In the tests, the
 * sessionid from an SMS code request is passed on to the matching check.
 */
package com.belnemex.sdk.net.model;

/**
 * 通用返回: ret 为1成功, 否则 error 为错误码.
 */
public class CommenHttpResult {

  private int ret;
  private int error;
  private String msg;
  private String sessionid;

  public int getRet() {
    return ret;
  }

  public int getError() {
    return error;
  }

  public String getMsg() {
    return msg;
  }

  public String getSessionid() {
    return sessionid;
  }

}
