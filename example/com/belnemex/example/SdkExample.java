/*
 * Walks one session through the SDK against SdkServer and prints each answer. The steps are an
 * update check, quick registration, login with the returned name and password, the device's login
 * history, notices delivered to a Handler, and an order with its payment state. Order matters: the
 * UDID is set before any device call, and checkAppUpdate runs first because, as the tests show, it
 * sets the private key that login needs. The notice request and the upload use the logged-in
 * user's session and name. Notices arrive on a background HandlerThread, so the test thread blocks
 * on a latch until the handler has run once.
 */
package com.belnemex.example;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.belnemex.gamesdk.net.service.PayService;
import com.belnemex.sdk.net.context.ApplicationContext;
import com.belnemex.sdk.net.model.EncryptType;
import com.belnemex.sdk.net.model.FastRegResult;
import com.belnemex.sdk.net.model.LoginInfo;
import com.belnemex.sdk.net.model.LoginReturn;
import com.belnemex.sdk.net.model.MsgFragmentJBean;
import com.belnemex.sdk.net.service.LoginService;
import com.belnemex.sdk.net.service.SystemService;
import com.belnemex.stub.SdkServer;

import java.util.HashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** What a game does with the SDK, against the stand-in for its servers; prints each result. */
@RunWith(RobolectricTestRunner.class)
public class SdkExample {

  private static final String APPID = "5";

  @Test
  public void run() throws Exception {
    // Each later call sends its request to this server, so it is started first.
    SdkServer.start();
    // Device calls send this UDID, so it must be set before them.
    ApplicationContext.shareContext().UDID = "example-device-0001";
    SystemService system = SystemService.getInstance();
    System.out.println("update: version " + system.checkAppUpdate(APPID, "1.0.0", "1").getVersion());

    HashMap<String, String> params = new HashMap<>();
    params.put("appid", APPID);
    params.put("agent_id", "1");
    // The quick account's name and password are used unchanged for the login below.
    FastRegResult account = system.getRandomAccount(params);
    System.out.println("quick registration: " + account.getUname() + " / " + account.getPwd());

    LoginService login = new LoginService();
    LoginReturn user = login.login(account.getUname(), account.getPwd(), EncryptType.PLAIN, APPID);
    System.out.println("login: uid " + user.getUid() + ", session " + user.getSessionid());
    for (LoginInfo info : login.getHistoryAccount(APPID, params, "android")) {
      System.out.println("history: " + info.getUname());
    }

    // Notice results are posted to this thread's looper, not the test thread.
    HandlerThread thread = new HandlerThread("notices");
    thread.start();
    // One count, released once the handler has handled a single message.
    CountDownLatch done = new CountDownLatch(1);
    Handler handler = new Handler(thread.getLooper()) {
      @Override
      public void handleMessage(Message msg) {
        // 1 is the success code passed to getMsgData below; any other what, here 0, is its error
        // path.
        if (msg.what == 1) {
          for (MsgFragmentJBean.Notice notice : ((MsgFragmentJBean) msg.obj).getData()) {
            System.out.println("notice " + notice.getId() + ": " + notice.getTitle());
          }
        } else {
          System.out.println("notices failed");
        }
        // Counts down on both paths, so the wait ends on a failure too.
        done.countDown();
      }
    };
    system.getMsgData(APPID, "example-device-0001", handler, 1, 0, user.getSessionid(),
        user.getUname(), user.getUid());
    // Waits at most 20 seconds; the await's result is not checked, so a missing reply only means
    // no notices are printed.
    done.await(20, TimeUnit.SECONDS);
    // quitSafely lets messages already due be handled before the looper stops.
    thread.quitSafely();

    PayService pay = new PayService();
    System.out.println("order id: " + pay.getOrderId("appid=" + APPID + "&paymoney=6"));
    // The upload answers raw JSON, so the order id is read by key.
    JSONObject alipay = pay.alipayUpload(APPID, "key", "1", "6", user.getUname(), "1", "", "", "1");
    System.out.println("alipay: " + alipay);
    // A fresh order reads as unpaid (0) until SdkServer marks it paid, as PayServiceTest shows.
    System.out.println("pay result: " + pay.getPayResult(alipay.getString("orderid")));
  }
}
