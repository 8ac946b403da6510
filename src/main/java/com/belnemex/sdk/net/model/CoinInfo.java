/*
 * Game currency answer: ret, currency name and rate; the tests expect rate 10.
 */
package com.belnemex.sdk.net.model;

/**
 * 游戏币信息.
 */
public class CoinInfo {

  private int ret;
  private String name;
  private int rate;

  public int getRet() {
    return ret;
  }

  public String getName() {
    return name;
  }

  public int getRate() {
    return rate;
  }

}
