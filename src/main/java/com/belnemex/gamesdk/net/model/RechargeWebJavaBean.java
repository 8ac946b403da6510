/*
 * Order answer that adds the url of the payment page to ret and orderid.
 */
package com.belnemex.gamesdk.net.model;

/**
 * 微信H5下单结果及支付页面.
 */
public class RechargeWebJavaBean extends ShenzhoufuResult {

  private String url;

  public String getUrl() {
    return url;
  }

}
