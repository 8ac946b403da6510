/*
 * Checks the gamesdk SystemService calls that depend on login state or on the SDK version. Before
 * each test it starts SdkServer, gives the device a fresh UDID and runs checkAppUpdate, which the
 * other calls need first. Background calls are awaited through Replies: a Handler message for the
 * gifts, a polled request for the install ping.
 */
package com.belnemex.gamesdk.net.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.belnemex.gamesdk.net.status.ZtBaseInfo;
import com.belnemex.gamesdk.utils.Constants;
import com.belnemex.sdk.net.context.ApplicationContext;
import com.belnemex.sdk.net.model.EncryptType;
import com.belnemex.sdk.net.model.GiftCodeJBean;
import com.belnemex.sdk.net.model.GiftFragmentJBean;
import com.belnemex.sdk.net.service.LoginService;
import com.belnemex.sdk.net.service.Replies;
import com.belnemex.stub.SdkServer;

import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SystemServiceTest {

  private static final String APPID = "7";
  /**
   * getInstance gives the shared service object.
   */
  private final SystemService service = SystemService.getInstance();
  /**
   * nanoTime makes each test's user name distinct, so registrations don't collide.
   */
  private final String user = "player" + System.nanoTime();

  @Before
  public void setUp() throws Exception {
    SdkServer.start();
    // A fresh UDID per test keeps each test's device history separate.
    ApplicationContext.shareContext().UDID = "device-" + System.nanoTime();
    service.checkAppUpdate(APPID, "1.0.0", "1");
  }

  @Test
  public void fcmNeedsAnEighteenCharacterIdCardAndTheLoggedInSession() throws Exception {
    LoginService login = new LoginService();
    HashMap<String, String> params = new HashMap<>();
    params.put("appid", APPID);
    login.register(user, "secret1", params);
    // fcm uses the logged-in session, so ZtBaseInfo is filled from a real login.
    ZtBaseInfo.gSessionObj = login.login(user, "secret1", EncryptType.PLAIN, APPID);
    // An 18-character id card passes with "1"; the 16-character one gets "0".
    assertEquals("1", service.fcm(APPID, "Li Lei", "11010119900307123X"));
    assertEquals("0", service.fcm(APPID, "Li Lei", "1101011990030712"));
  }

  @Test
  public void installPingReachesTheStatsPage() throws Exception {
    // zhtUpdate returns before its request arrives, so the check polls for it.
    service.zhtUpdate("3", "4", APPID + user);
    // gid is APPID + user, unique per test, so only this test's request matches.
    assertEquals("3", Replies.awaitLast("index.html", "gid", APPID + user).get("uid"));
  }

  @Test
  public void gameCoinInfoIsNullUnlessRetIsOne() throws Exception {
    assertEquals(10, service.getGameCoinInfo(APPID).getRate());
    // An unknown app's answer has a ret other than 1, so the method returns null.
    assertNull(service.getGameCoinInfo("unknown"));
  }

  @Test
  public void giftsComeFromTheGameApiWithTheSdkVersion() throws Exception {
    GiftFragmentJBean gifts = (GiftFragmentJBean) Replies.await(
        h -> service.getGiftData(APPID, "d1", h, 1, 2, "s", user, "1")).obj;
    // Index 1 takes the second gift in the list.
    String hd = gifts.getData().get(1).getHd();
    GiftCodeJBean code = (GiftCodeJBean) Replies.await(
        h -> service.getGiftCodeData(APPID, "d1", hd, "s", h, 1, 2, user, "1")).obj;
    assertEquals(1, code.getRet());
    // The gift code request carries Constants.SDK_VERSION as android_version.
    assertEquals(Constants.SDK_VERSION, SdkServer.last("get_gamecode").get("android_version"));
  }
}
