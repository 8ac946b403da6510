package com.belnemex.sdk.net.model;

/**
 * 登陆密码的形式: 明文或32位MD5.
 */
public enum EncryptType {
  PLAIN, MD5
}
