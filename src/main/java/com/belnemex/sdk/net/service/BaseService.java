/*
 * Holds what the account services share: endpoint addresses, a signing-key template, an HTTP
 * status check and an encoded device id. Subclasses build a form body, call the inherited
 * callHttpRequestAndResponse, then usually pass the result to transformsException before parsing
 * the body. encryptUDID reads the private key and UDID from the shared ApplicationContext, so both
 * must be set before any request that carries a uuid parameter.
 */
package com.belnemex.sdk.net.service;

import com.belnemex.sdk.net.HttpCallResult;
import com.belnemex.sdk.net.HttpUtility;
import com.belnemex.sdk.net.context.ApplicationContext;
import com.belnemex.sdk.net.exception.NetworkException;
import com.belnemex.sdk.net.exception.TimeoutException;
import com.belnemex.sdk.net.utilss.Base64;
import com.belnemex.sdk.net.utilss.RuntimeContext;
import com.belnemex.sdk.net.utilss.StringHelper;

import java.net.HttpURLConnection;

import javax.crypto.Cipher;

/**
 * 服务请求的公共基类.
 */
public class BaseService extends HttpUtility {

  /**
   * BASE_URL and DATAS_URL hold the same address; every request in LoginService is posted to
   * BASE_URL.
   */
  protected final static String BASE_URL = "http://www.sdk-host.example/user/sdk_passport.php";

  protected final static String BASE_DATAUP_URL = "http://msdk.sdk-host.example/getUserInfo.php";

  protected final static String DATAS_URL = "http://www.sdk-host.example/user/sdk_passport.php";

  protected final static String BASE_PLATFORMSTATE =
      "http://www.sdk-host.example/user/state.php";

  protected final static String UPDATA_USERAPPINFO =
      "http://msdk.sdk-host.example/getAppList.php";

  protected final static String PAY_WFT_WAY =
      "http://www.sdk-host.example/user/p_change.php";

  protected final static String BASE_PAY_URL =
      "http://www.sdk-host.example/pay/sdk/index.php";

  protected final static String GETORDER_URL =
      "http://www.sdk-host.example/pay/sdk/getOrderID.php";

  // 签名密钥模板, %s 为 appid
  public static final String KEY = "SIGN_KEY_PART1#%s#SIGN_KEY_PART2";

  /**
   * 对http请求的异常状态进行包装: 408 为超时, 其余非200状态为网络异常.
   */
  protected void transformsException(HttpCallResult objResult)
      throws Exception {
    // Only status 200 passes. For example, 408 raises TimeoutException, and 500 raises
    // NetworkException with the status and the raw body in its message.
    if (objResult.state != HttpURLConnection.HTTP_OK) {
      if (objResult.state == HttpURLConnection.HTTP_CLIENT_TIMEOUT) {
        throw new TimeoutException();
      } else {
        throw new NetworkException("服务器异常:" + objResult.state + "|result:"
            + objResult.result);
      }
    }
  }

  /**
   * 用RSA算法加密UDID, 使用私钥生成预处理的UDID, 结果经Base64编码.
   */
  protected String encryptUDID() throws Exception {
    // Both preconditions are checked before any cipher is built, so a missing key or blank UDID
    // fails fast with IllegalArgumentException instead of a later cipher error.
    if (ApplicationContext.shareContext().privateKey == null) {
      throw new IllegalArgumentException("私钥不能为空");
    }
    if (StringHelper.isBlank(ApplicationContext.shareContext().UDID)) {
      throw new IllegalArgumentException("UDID不能为空");
    }
    Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
    c.init(Cipher.ENCRYPT_MODE, ApplicationContext.shareContext().privateKey);
    // getBytes uses the platform default charset. With PKCS#1 padding the input may be at most the
    // key size in bytes minus 11, for example 117 bytes for a 1024-bit key, or doFinal throws.
    byte[] enByte =
        c.doFinal(ApplicationContext.shareContext().UDID.getBytes());
    RuntimeContext.writeDebugMsg("BelnemexSDK", new String(enByte));

    // Base64 turns the binary ciphertext into text so it can be placed in a form parameter.
    String encrypted = Base64.encode(enByte);
    RuntimeContext.writeDebugMsg("BelnemexSDK", "encrypted:" + encrypted);
    return encrypted;
  }

}
