/*
 * Runs each payment upload of PayService against SdkServer and checks that a new order reads as
 * unpaid. assertUnpaidOrder asks getPayResult for the order's state, and assertTokenOrder also
 * requires a token. Only SdkServer.setPaid turns an order paid, so payment state is tested without
 * a real payment. The last test shows how each method answers a missing, zero, negative or empty
 * amount.
 */
package com.belnemex.gamesdk.net.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;

import com.belnemex.gamesdk.net.model.AlipayOrderResult;
import com.belnemex.gamesdk.net.model.RechargeWebJavaBean;
import com.belnemex.gamesdk.net.model.ShenzhoufuResult;
import com.belnemex.stub.SdkServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PayServiceTest {

  /**
   * App id sent with every request in this class.
   */
  private static final String APPID = "7";
  /**
   * JUnit makes a new instance per test, so each test gets a fresh PayService.
   */
  private final PayService pay = new PayService();

  @Before
  public void setUp() throws Exception {
    // Each test sends requests to SdkServer, so it is started first.
    SdkServer.start();
  }

  private void assertUnpaidOrder(ShenzhoufuResult result) throws Exception {
    assertEquals(1, result.getRet());
    // getPayResult answers 0 for an order not yet paid.
    assertEquals(0, pay.getPayResult(result.getOrderid()));
  }

  private void assertTokenOrder(AlipayOrderResult result) throws Exception {
    assertUnpaidOrder(result);
    // Answers that carry a token must include one as well as an unpaid order.
    assertNotNull(result.getToken());
  }

  @Test
  public void orderIsUnpaidUntilSetPaid() throws Exception {
    // Order parameters go as one query string; paymoney=6 is the amount.
    String orderid = pay.getOrderId("appid=" + APPID + "&paymoney=6");
    assertEquals(0, pay.getPayResult(orderid));
    // Marks the order paid on the server, so the next query answers 1.
    SdkServer.setPaid(orderid);
    assertEquals(1, pay.getPayResult(orderid));
  }

  @Test
  public void shenzhoufuCardMakesAnOrder() throws Exception {
    // Amount and card number travel together in one query string argument.
    assertUnpaidOrder(pay.payByShenzhou(APPID, "k", "m1", "paymoney=30&cardno=1", "c", "e", "p"));
  }

  @Test
  public void jCardAnswersZero() throws Exception {
    // payByJCard returns an int, not an order; here it is 0.
    assertEquals(0, pay.payByJCard(APPID, "k", "m1", "paymoney=30&cardno=1", "c", "e", "p"));
    // SdkServer.last gives the fields of the latest JCard request, showing the payversion and os
    // that were sent.
    assertEquals("2", SdkServer.last("JCard").get("payversion"));
    assertEquals("android", SdkServer.last("JCard").get("os"));
  }

  @Test
  public void alipayAnswersTheOrderAsJson() throws Exception {
    // alipayUpload answers raw JSON, so fields are read by key.
    JSONObject order = pay.alipayUpload(APPID, "k", "s1", "6", "u", "a", "c", "e", "p");
    assertEquals(1, order.getInt("ret"));
    // The orderid in the JSON is the same id getPayResult accepts.
    assertEquals(0, pay.getPayResult(order.getString("orderid")));
  }

  @Test
  public void unionpayMakesAnOrder() throws Exception {
    assertTokenOrder(pay.UpmpUpload(APPID, "k", "s1", "6", "u", "a", "c", "e", "p"));
  }

  @Test
  public void wechatWftMakesAnOrder() throws Exception {
    assertTokenOrder(pay.wechatUpload(APPID, "k", "s1", "6", "u", "a", "c", "e", "p"));
  }

  @Test
  public void wechatH5GivesThePayPage() throws Exception {
    RechargeWebJavaBean result = pay.wechatH5Upload(APPID, "k", "s1", "6", "u", "a", "o", "p");
    assertUnpaidOrder(result);
    assertNotNull(result.getUrl());
  }

  @Test
  public void wechatUnionpayMakesAnOrder() throws Exception {
    assertTokenOrder(pay.wechatYLUpload(APPID, "k", "s1", "6", "u", "a", "c", "e", "p"));
  }

  @Test
  public void heepayWechatMakesAnOrder() throws Exception {
    assertTokenOrder(pay.heepayWechatUpload(APPID, "k", "s1", "6", "u", "a", "c", "e", "p"));
  }

  @Test
  public void wechatChannelIsWft() {
    // getWftPayWay answers wft for this app.
    assertEquals("wft", pay.getWftPayWay(APPID));
  }

  @Test
  public void paymentsRefuseAMissingOrNonPositiveAmount() throws Exception {
    // Without paymoney, the shenzhou answer has ret 0.
    assertEquals(0, pay.payByShenzhou(APPID, "k", "m1", "cardno=1", "c", "e", "p").getRet());
    // payByJCard throws instead of answering 0 for a zero amount.
    assertThrows(NumberFormatException.class,
        () -> pay.payByJCard(APPID, "k", "m1", "paymoney=0", "c", "e", "p"));
    // A zero amount comes back as ret 0 in the JSON.
    assertEquals(0, pay.alipayUpload(APPID, "k", "s1", "0", "u", "a", "c", "e", "p").getInt("ret"));
    assertEquals(0, pay.UpmpUpload(APPID, "k", "s1", "-5", "u", "a", "c", "e", "p").getRet());
    assertEquals(0, pay.wechatUpload(APPID, "k", "s1", "0", "u", "a", "c", "e", "p").getRet());
    assertEquals(0, pay.wechatH5Upload(APPID, "k", "s1", "0", "u", "a", "o", "p").getRet());
    // An empty amount is refused the same way as zero.
    assertEquals(0, pay.wechatYLUpload(APPID, "k", "s1", "", "u", "a", "c", "e", "p").getRet());
    assertEquals(0, pay.heepayWechatUpload(APPID, "k", "s1", "0", "u", "a", "c", "e", "p").getRet());
  }
}
