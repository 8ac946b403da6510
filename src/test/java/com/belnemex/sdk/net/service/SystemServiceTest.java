/*
 * Checks the sdk SystemService: update check and key, popup, forum and help urls, quick accounts,
 * device info upload, and the handler-based notice, download and gift calls. Handler calls post
 * their answer from a background job, so each is wrapped in Replies.await, which returns the first
 * Message. OK and ERROR are the what codes passed in. setUp starts SdkServer, sets a fresh UDID
 * and runs checkAppUpdate so that the private key exists before other calls.
 */
package com.belnemex.sdk.net.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.os.Message;

import com.belnemex.sdk.net.context.ApplicationContext;
import com.belnemex.sdk.net.model.AlreadyReadJBean;
import com.belnemex.sdk.net.model.DownLoadFragmentJBean;
import com.belnemex.sdk.net.model.EncryptType;
import com.belnemex.sdk.net.model.FastRegResult;
import com.belnemex.sdk.net.model.GiftCodeJBean;
import com.belnemex.sdk.net.model.GiftFragmentJBean;
import com.belnemex.sdk.net.model.MsgFragmentJBean;
import com.belnemex.sdk.net.model.ZtNewAppVersionInfo;
import com.belnemex.stub.SdkServer;

import java.net.ServerSocket;
import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class SystemServiceTest {

  /**
   * Same app id as LoginServiceTest, so its params and unique helpers apply.
   */
  private static final String APPID = LoginServiceTest.APPID;
  /**
   * Success and failure codes given to each handler call; a Message's what tells which path ran.
   */
  private static final int OK = 1;
  private static final int ERROR = 2;

  private final SystemService service = new SystemService();
  private String user;

  @Before
  public void setUp() throws Exception {
    SdkServer.start();
    ApplicationContext.shareContext().UDID = "device-" + LoginServiceTest.unique();
    service.checkAppUpdate(APPID, "1.0.0", "1");
    user = "player" + LoginServiceTest.unique();
  }

  @Test
  public void checkAppUpdateGivesTheVersionAndSetsTheKey() throws Exception {
    ApplicationContext.shareContext().privateKey = null;
    // encryptUDID needs the key and throws while it is null.
    assertThrows(IllegalArgumentException.class, service::encryptUDID);
    ZtNewAppVersionInfo info = service.checkAppUpdate(APPID, "1.0.0", "1");
    // checkAppUpdate answers the newest version and sets the key again.
    assertEquals("2.0.0", info.getVersion());
    assertNotNull(ApplicationContext.shareContext().privateKey);
    assertNotNull(service.encryptUDID());
  }

  @Test
  public void popImageComesWithItsUrl() throws Exception {
    assertNotNull(service.getShowPopImgData(APPID, "d1").getImg());
  }

  @Test
  public void privateKeyIsTheK2Key() throws Exception {
    // The k2 key is 32 characters long.
    assertEquals(32, service.getPrivateKey(APPID).length());
  }

  @Test
  public void bbsUrlIsTheGamesForum() throws Exception {
    // The forum url ends with the app id.
    assertTrue(service.getBBSUrl(APPID).getUrl().endsWith("/bbs/" + APPID));
  }

  @Test
  public void kfInfoIsTheAnswersUrl() throws Exception {
    assertTrue(service.getKFinfo(APPID).getUrl().endsWith("/kf/" + APPID));
  }

  @Test
  public void randomAccountCanLogIn() throws Exception {
    FastRegResult account = service.getRandomAccount(LoginServiceTest.params(APPID));
    assertEquals(1, account.getRet());
    // The generated password must not appear in any captured log message.
    assertTrue(ShadowLog.getLogs().stream().noneMatch(log -> log.msg.contains(account.getPwd())));
    assertEquals(1, new LoginService()
        .login(account.getUname(), account.getPwd(), EncryptType.PLAIN, APPID).getRet());
  }

  @Test
  public void uploadBaseInfoNeedsAnImei() throws Exception {
    HashMap<String, String> info = new HashMap<>();
    // Without an imei the upload answers 0.
    assertEquals(0, service.uploadBaseInfo(info, "s"));
    info.put("imei", "860000000000001");
    info.put("cpuCores", "8");
    assertEquals(1, service.uploadBaseInfo(info, "s"));
    // Other device fields are sent as given.
    assertEquals("8", SdkServer.last("device").get("cpuCores"));
  }

  @Test
  public void noticesAreListedAndMarkedRead() throws Exception {
    Message list = Replies.await(h -> service.getMsgData(APPID, "d1", h, OK, ERROR, "s", user, "1"));
    assertEquals(OK, list.what);
    MsgFragmentJBean notices = (MsgFragmentJBean) list.obj;
    // A notice starts unread, with read 0.
    assertEquals(0, notices.getData().get(0).getRead());
    String id = notices.getData().get(0).getId();
    Message read = Replies.await(
        h -> service.getMsgIsAlreadyRead(APPID, "d1", h, OK, ERROR, "s", id, user, "1"));
    // After one is marked read, unread is the list size minus one: 3 notices leave 2.
    assertEquals(notices.getData().size() - 1, ((AlreadyReadJBean) read.obj).getUnread());
    list = Replies.await(h -> service.getMsgData(APPID, "d1", h, OK, ERROR, "s", user, "1"));
    // A new fetch shows the same notice with read 1.
    assertEquals(1, ((MsgFragmentJBean) list.obj).getData().get(0).getRead());
  }

  @Test
  public void downloadsComeToTheHandlerAndAFailureGivesTheErrorCode() throws Exception {
    Message games = Replies.await(h -> service.getDownLoadData(APPID, "d1", h, OK, ERROR));
    assertEquals(OK, games.what);
    // The server lists two games.
    assertEquals(2, ((DownLoadFragmentJBean) games.obj).getData().size());
    // Saves the proxy port so it can be restored after the failure case.
    String port = System.getProperty("http.proxyPort");
    // Binds a free port and closes it at once, so nothing listens there.
    try (ServerSocket closed = new ServerSocket(0)) {
      // Points the HTTP proxy at the closed port, so requests sent through it fail to connect.
      System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
    }
    try {
      // A failed request reaches the handler with the ERROR code.
      assertEquals(ERROR, Replies.await(h -> service.getDownLoadData(APPID, "d1", h, OK, ERROR)).what);
    } finally {
      // Restores the port even when the assertion fails.
      System.setProperty("http.proxyPort", port);
    }
  }

  @Test
  public void giftCodeIsTheSameOnARepeat() throws Exception {
    Message gifts = Replies.await(h -> service.getGiftData(APPID, "d1", h, OK, ERROR, "s", user, "1"));
    String hd = ((GiftFragmentJBean) gifts.obj).getData().get(0).getHd();
    GiftCodeJBean first = (GiftCodeJBean) Replies.await(
        h -> service.getGiftCodeData(APPID, "d1", hd, "s", h, OK, ERROR, user, "1")).obj;
    GiftCodeJBean again = (GiftCodeJBean) Replies.await(
        h -> service.getGiftCodeData(APPID, "d1", hd, "s", h, OK, ERROR, user, "1")).obj;
    assertNotNull(first.getCode());
    // A repeat request for the same gift gives the same code.
    assertEquals(first.getCode(), again.getCode());
    // An unknown gift id answers ret 0.
    assertEquals(0, ((GiftCodeJBean) Replies.await(
        h -> service.getGiftCodeData(APPID, "d1", "99", "s", h, OK, ERROR, user, "1")).obj).getRet());
  }

  @Test
  public void gameCoinInfoIsNullForAnEmptyAnswer() throws Exception {
    assertEquals(10, service.getGameCoinInfo(APPID).getRate());
    // An empty app id gets an empty answer, which parses to null.
    assertNull(service.getGameCoinInfo(""));
  }

  @Test
  public void roleDataReachesTheServer() throws Exception {
    service.upDataToServer(1, APPID, "m", "s1", "Server1", "1", "r1", user, "10", "100");
    // upDataToServer sends in the background, so the check polls for the request naming this user.
    assertEquals("10", Replies.awaitLast("getUserInfo.php", "roleName", user).get("roleLevel"));
  }
}
