/*
 * Quick-registration answer: the name and password from LoginInfo plus ret.
 */
package com.belnemex.sdk.net.model;

/**
 * 快速注册得到的账号.
 */
public class FastRegResult extends LoginInfo {

  private int ret;

  public int getRet() {
    return ret;
  }

}
