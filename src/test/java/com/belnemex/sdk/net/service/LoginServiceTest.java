/*
 * Checks LoginService against SdkServer: registration, phone registration, login with a plain or
 * MD5 password, device history, and binding and recovering accounts. Each test gets a fresh UDID
 * and account name from unique(), and checkAppUpdate runs first so that the private key login
 * needs is set. SMS codes are read back with SdkServer.smsCode. A code request's sessionid must be
 * passed to the matching check, so those calls run in order: ask for a code, check it, then act.
 */
package com.belnemex.sdk.net.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import com.belnemex.sdk.net.context.ApplicationContext;
import com.belnemex.sdk.net.model.CommenHttpResult;
import com.belnemex.sdk.net.model.EncryptType;
import com.belnemex.sdk.net.model.LoginInfo;
import com.belnemex.sdk.net.model.LoginReturn;
import com.belnemex.sdk.net.model.RegisterModel;
import com.belnemex.sdk.net.utilss.MD5;
import com.belnemex.stub.SdkServer;

import java.util.HashMap;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginServiceTest {

  /**
   * Package-visible so the SystemServiceTest in this package uses the same app.
   */
  static final String APPID = "5";

  private final LoginService service = new LoginService();
  private String name;

  /**
   * Fills the registration fields with "1" plus the given appid; other test classes reuse it.
   */
  static HashMap<String, String> params(String appid) {
    HashMap<String, String> params = new HashMap<>();
    for (String key : new String[] {"agent_id", "placeid", "cplaceid", "adid", "server_id"}) {
      params.put(key, "1");
    }
    params.put("appid", appid);
    return params;
  }

  /**
   * Keeps the last 11 digits of nanoTime: 123456789012345 gives 56789012345, used in names and
   * phone numbers.
   */
  static String unique() {
    return String.valueOf(System.nanoTime() % 100000000000L);
  }

  @Before
  public void setUp() throws Exception {
    SdkServer.start();
    // A new UDID gives an empty history until this test logs in.
    ApplicationContext.shareContext().UDID = "device-" + unique();
    // Sets the private key that login and history calls require.
    new SystemService().checkAppUpdate(APPID, "1.0.0", "1");
    name = "player" + unique();
  }

  /**
   * Registers name with the password, then logs in with it in plain form.
   */
  private LoginReturn registerAndLogin(String password) throws Exception {
    service.register(name, password, params(APPID));
    return service.login(name, password, EncryptType.PLAIN, APPID);
  }

  /**
   * Binding takes two calls on one session: request a code, then send back the code the server
   * stored for the phone.
   */
  private String bindNewPhone(String sessionid) throws Exception {
    // "13" plus up to 11 digits from unique() forms the number.
    String phone = "13" + unique();
    service.bindPhoneCode(name, APPID, phone, sessionid);
    service.bindPhone(APPID, SdkServer.smsCode(phone), sessionid);
    return phone;
  }

  @Test
  public void registerGivesTheAccountAndRefusesATakenName() throws Exception {
    // Registering answers the account name and a session.
    RegisterModel model = service.register(name, "secret1", params(APPID));
    assertEquals(1, model.getRet());
    assertEquals(name, model.getUname());
    assertNotNull(model.getSessionid());
    // A taken name answers ret 0.
    assertEquals(0, service.register(name, "other", params(APPID)).getRet());
  }

  @Test
  public void registerByPhoneNeedsTheSmsCodeOfItsSession() throws Exception {
    String phone = "15" + unique();
    // The code request's sessionid is what registerByPhone must send back.
    CommenHttpResult code = service.getRegisterVerificationCode(APPID, phone);
    assertEquals(1, code.getRet());
    // A wrong code gives ret 0, and the session still accepts the right code afterwards.
    assertEquals(0, service.registerByPhone(APPID, code.getSessionid(), "pw", "x").getRet());
    RegisterModel model = service.registerByPhone(APPID, code.getSessionid(), "pw",
        SdkServer.smsCode(phone));
    assertEquals(1, model.getRet());
    assertEquals(phone, model.getUname());
    // The phone number becomes the account name and can log in.
    assertEquals(1, service.login(phone, "pw", EncryptType.PLAIN, APPID).getRet());
    // A phone already registered gets no new code.
    assertEquals(0, service.getRegisterVerificationCode(APPID, phone).getRet());
  }

  @Test
  public void loginTakesThePasswordOrItsMd5AndRefusesAWrongOne() throws Exception {
    // &, =, + and % in the password check that it arrives intact; the MD5 comparison below passes
    // only then.
    LoginReturn plain = registerAndLogin("s&c=r+t%1");
    assertEquals(1, plain.getRet());
    assertEquals(name, plain.getUname());
    // History holds the MD5 of the password, so it must equal the local hash.
    String md5 = service.getHistoryAccount(APPID, params(APPID), "m").get(0).getPwd();
    assertEquals(MD5.getMD5String("s&c=r+t%1"), md5);
    // The stored hash logs in with EncryptType.MD5 and yields the same uid.
    LoginReturn hashed = service.login(name, md5, EncryptType.MD5, APPID);
    assertEquals(1, hashed.getRet());
    assertEquals(plain.getUid(), hashed.getUid());
    // A wrong password answers ret 0.
    assertEquals(0, service.login(name, "wrong", EncryptType.PLAIN, APPID).getRet());
  }

  @Test
  public void historyListsThisDevicesAccounts() throws Exception {
    // A fresh device has no history: null, not an empty list.
    assertNull(service.getHistoryAccount(APPID, params(APPID), "m"));
    registerAndLogin("secret1");
    List<LoginInfo> history = service.getHistoryAccount(APPID, params(APPID), "m");
    assertEquals(1, history.size());
    assertEquals(name, history.get(0).getUname());
    // 32 characters is the length of an MD5 hex string.
    assertEquals(32, history.get(0).getPwd().length());
  }

  @Test
  public void historyForApp17FastRegistersADeviceWithoutAccounts() throws Exception {
    // For app 17, a device without accounts gets one account, which then also appears in app 5's
    // history for the same device.
    List<LoginInfo> history = service.getHistoryAccount("17", params("17"), "m");
    assertEquals(1, history.size());
    assertEquals(history.get(0).getUname(),
        service.getHistoryAccount(APPID, params(APPID), "m").get(0).getUname());
  }

  @Test
  public void callsThatSendTheDeviceNeedUdidAndKey() throws Exception {
    // A whitespace-only UDID counts as blank.
    ApplicationContext.shareContext().UDID = " ";
    assertThrows(IllegalArgumentException.class,
        () -> service.getHistoryAccount(APPID, params(APPID), "m"));
    ApplicationContext.shareContext().UDID = "device-" + unique();
    // A null key makes login throw, which is why setUp runs checkAppUpdate.
    ApplicationContext.shareContext().privateKey = null;
    assertThrows(IllegalArgumentException.class,
        () -> service.login(name, "secret1", EncryptType.PLAIN, APPID));
  }

  @Test
  public void bindMailChecksThePassword() throws Exception {
    registerAndLogin("secret1");
    // bindMail answers 1 with the right password and 0 with a wrong one.
    assertEquals(1, service.bindMail(name, "secret1", "me@mail.example"));
    assertEquals(0, service.bindMail(name, "wrong", "me@mail.example"));
  }

  @Test
  public void bindPhoneNeedsTheSmsCode() throws Exception {
    String sessionid = registerAndLogin("secret1").getSessionid();
    String phone = "18" + unique();
    assertEquals(1, service.bindPhoneCode(name, APPID, phone, sessionid));
    // 104 is the answer to a wrong SMS code, here and in findPasswordCodeCheck.
    assertEquals(104, service.bindPhone(APPID, "x", sessionid));
    assertEquals(1, service.bindPhone(APPID, SdkServer.smsCode(phone), sessionid));
  }

  @Test
  public void findPasswordSetsANewOneAfterTheCodeIsChecked() throws Exception {
    String phone = bindNewPhone(registerAndLogin("secret1").getSessionid());
    // A phone not bound to the account gets ret 0.
    assertEquals(0, service.findPasswordCode(name, "10000000000", APPID).getRet());
    String sessionid = service.findPasswordCode(name, phone, APPID).getSessionid();
    // 107: setting a password before the code is checked is refused.
    assertEquals(107, service.findPassword(name, "newpw", APPID, sessionid));
    assertEquals(104, service.findPasswordCodeCheck(name, "x", APPID, sessionid));
    assertEquals(1, service.findPasswordCodeCheck(name, SdkServer.smsCode(phone), APPID, sessionid));
    // After the check, the same session may set the new password.
    assertEquals(1, service.findPassword(name, "newpw", APPID, sessionid));
    assertEquals(1, service.login(name, "newpw", EncryptType.PLAIN, APPID).getRet());
  }

  @Test
  public void changePasswordNeedsTheOldOneAndRetiresIt() throws Exception {
    String sessionid = registerAndLogin("secret1").getSessionid();
    // 102 is the answer to a wrong old password.
    assertEquals(102, service.changePassword(name, "wrong", "newpw", APPID, sessionid));
    assertEquals(1, service.changePassword(name, "secret1", "newpw", APPID, sessionid));
    // The old password stops working after the change.
    assertEquals(0, service.login(name, "secret1", EncryptType.PLAIN, APPID).getRet());
    assertEquals(1, service.login(name, "newpw", EncryptType.PLAIN, APPID).getRet());
  }

  @Test
  public void logoutAnswersTheServersRet() throws Exception {
    registerAndLogin("secret1");
    // logout passes on the server's ret, 1 after a login.
    assertEquals(1, service.logout(APPID));
  }
}
