/*
 * Gift code answer; per tests, a repeat request gives the same code.
 */
package com.belnemex.sdk.net.model;

/**
 * 礼包码.
 */
public class GiftCodeJBean {

  private int ret;
  private String code;

  public int getRet() {
    return ret;
  }

  public String getCode() {
    return code;
  }

}
