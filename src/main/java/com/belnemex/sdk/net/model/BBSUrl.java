/*
 * Answer with ret and a url; the popup and version answers extend it.
 */
package com.belnemex.sdk.net.model;

/**
 * 地址信息.
 */
public class BBSUrl {

  private int ret;
  private String url;

  public int getRet() {
    return ret;
  }

  public String getUrl() {
    return url;
  }

}
