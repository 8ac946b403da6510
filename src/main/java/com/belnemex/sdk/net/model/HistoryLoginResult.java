/*
 * Login history of this device: ret and a list of LoginInfo accounts.
 */
package com.belnemex.sdk.net.model;

import java.util.List;

/**
 * 本设备的登陆历史.
 */
public class HistoryLoginResult {

  private int ret;
  private List<LoginInfo> data;

  public int getRet() {
    return ret;
  }

  public List<LoginInfo> getData() {
    return data;
  }

}
