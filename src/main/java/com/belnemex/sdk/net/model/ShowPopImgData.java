/*
 * Popup answer: the ret and url of BBSUrl plus an image address.
 */
package com.belnemex.sdk.net.model;

/**
 * 弹窗公告.
 */
public class ShowPopImgData extends BBSUrl {

  private String img;

  public String getImg() {
    return img;
  }

}
