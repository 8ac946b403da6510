/*
 * Process-wide singleton holding the device UDID and an RSA private key, which callers read and
 * write directly. The tests show checkAppUpdate filling the key. Requests that send the device
 * throw IllegalArgumentException when the UDID is blank or the key is null.
 */
package com.belnemex.sdk.net.context;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;

/**
 * SDK 的全局上下文: 设备的UDID及加密UDID所用的私钥.
 */
public class ApplicationContext {

  /**
   * Created eagerly, so shareContext always returns the same object.
   */
  private static final ApplicationContext INSTANCE = new ApplicationContext();

  public String UDID;

  public PrivateKey privateKey;

  public static ApplicationContext shareContext() {
    return INSTANCE;
  }

  /**
   * 由Base64编码的PKCS#8私钥构造RSA私钥.
   */
  public void constructPrivateKey(String key) throws Exception {
    // Uses the standard Base64 alphabet; bad input throws before privateKey is changed.
    byte[] encoded = Base64.getDecoder().decode(key);
    privateKey = KeyFactory.getInstance("RSA")
        .generatePrivate(new PKCS8EncodedKeySpec(encoded));
  }

}
