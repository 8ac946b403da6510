/*
 * Game download list: ret plus Game entries with name and url. Gson fills them by field name, so
 * renaming a field breaks the mapping.
 */
package com.belnemex.sdk.net.model;

import java.util.List;

/**
 * 游戏下载列表.
 */
public class DownLoadFragmentJBean {

  private int ret;
  private List<Game> data;

  public int getRet() {
    return ret;
  }

  public List<Game> getData() {
    return data;
  }

  /**
   * Static, so Gson can build entries without an outer instance.
   */
  public static class Game {

    private String name;
    private String url;

    public String getName() {
      return name;
    }

    public String getUrl() {
      return url;
    }
  }

}
