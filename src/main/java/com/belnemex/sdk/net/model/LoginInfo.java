/*
 * Account name and password; per tests, history entries hold the password's MD5.
 */
package com.belnemex.sdk.net.model;

/**
 * 登陆过的账号.
 */
public class LoginInfo {

  private String uname;
  private String pwd;

  public String getUname() {
    return uname;
  }

  public String getPwd() {
    return pwd;
  }

}
