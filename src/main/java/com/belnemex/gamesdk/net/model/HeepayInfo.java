package com.belnemex.gamesdk.net.model;

/**
 * 汇付宝微信下单结果.
 */
public class HeepayInfo extends AlipayOrderResult {

}
