/*
 * Answer with ret and the pri_k2 key string, 32 characters in tests.
 */
package com.belnemex.sdk.net.model;

/**
 * k2 密钥.
 */
public class PrivateKeyResult {

  private int ret;
  private String pri_k2;

  public int getRet() {
    return ret;
  }

  public String getPri_k2() {
    return pri_k2;
  }

}
