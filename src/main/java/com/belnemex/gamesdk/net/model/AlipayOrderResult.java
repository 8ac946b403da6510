/*
 * Order answer: the ret and orderid of ShenzhoufuResult plus a payment token.
 */
package com.belnemex.gamesdk.net.model;

/**
 * 下单结果及支付凭证.
 */
public class AlipayOrderResult extends ShenzhoufuResult {

  private String token;

  public String getToken() {
    return token;
  }

}
