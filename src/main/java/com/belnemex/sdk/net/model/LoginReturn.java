/*
 * Login answer: common fields plus uid and uname; plain and MD5 logins give the same uid.
 */
package com.belnemex.sdk.net.model;

/**
 * 登陆返回.
 */
public class LoginReturn extends CommenHttpResult {

  private String uid;
  private String uname;

  public String getUid() {
    return uid;
  }

  public String getUname() {
    return uname;
  }

}
