/*
 * Gift list: ret and Gift entries, whose hd is passed to getGiftCodeData.
 */
package com.belnemex.sdk.net.model;

import java.util.List;

/**
 * 礼包列表.
 */
public class GiftFragmentJBean {

  private int ret;
  private List<Gift> data;

  public int getRet() {
    return ret;
  }

  public List<Gift> getData() {
    return data;
  }

  /**
   * Static nested class, so Gson can create entries directly.
   */
  public static class Gift {

    private String hd;
    private String name;

    public String getHd() {
      return hd;
    }

    public String getName() {
      return name;
    }
  }

}
