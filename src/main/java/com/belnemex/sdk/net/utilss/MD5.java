/*
 * Hashes a string's UTF-8 bytes with MD5 and returns 32 lowercase hex characters.
 */
package com.belnemex.sdk.net.utilss;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5摘要, 结果为小写的十六进制字符串.
 */
public class MD5 {

  public static String getMD5String(String source) {
    try {
      byte[] digest = MessageDigest.getInstance("MD5")
          .digest(source.getBytes(StandardCharsets.UTF_8));
      StringBuilder hex = new StringBuilder();
      for (byte b : digest) {
        // %02x keeps leading zeros and prints the signed byte as unsigned: byte 5 gives 05 and
        // byte -1 gives ff.
        hex.append(String.format("%02x", b));
      }
      return hex.toString();
    } catch (NoSuchAlgorithmException e) {
      // Every Java platform must provide MD5, so this is not expected.
      throw new IllegalStateException(e);
    }
  }

}
