/*
 * Notice list: ret and Notice entries with id, title and a read flag.
 */
package com.belnemex.sdk.net.model;

import java.util.List;

/**
 * 消息列表.
 */
public class MsgFragmentJBean {

  private int ret;
  private List<Notice> data;

  public int getRet() {
    return ret;
  }

  public List<Notice> getData() {
    return data;
  }

  public static class Notice {

    private String id;
    private String title;
    /**
     * 0 until the notice is marked read, then 1, per tests.
     */
    private int read;

    public String getId() {
      return id;
    }

    public String getTitle() {
      return title;
    }

    public int getRead() {
      return read;
    }
  }

}
