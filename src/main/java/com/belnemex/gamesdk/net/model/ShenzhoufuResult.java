/*
 * Base order answer: ret is 1 for a made order and 0 for a refused one, plus orderid.
 */
package com.belnemex.gamesdk.net.model;

/**
 * 神州付下单结果.
 */
public class ShenzhoufuResult {

  private int ret;
  private String orderid;

  public int getRet() {
    return ret;
  }

  public String getOrderid() {
    return orderid;
  }

}
