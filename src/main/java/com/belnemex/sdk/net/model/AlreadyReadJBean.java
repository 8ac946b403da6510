/*
 * Answer to marking a notice read: ret and the count still unread.
 */
package com.belnemex.sdk.net.model;

/**
 * 消息已读的结果.
 */
public class AlreadyReadJBean {

  private int ret;
  private int unread;

  public int getRet() {
    return ret;
  }

  public int getUnread() {
    return unread;
  }

}
