/*
 * Update answer: the ret and url of BBSUrl plus the newest version and a key string.
 */
package com.belnemex.sdk.net.model;

/**
 * 版本信息及私钥.
 */
public class ZtNewAppVersionInfo extends BBSUrl {

  private String version;
  private String key;

  public String getVersion() {
    return version;
  }

  public String getKey() {
    return key;
  }

}
