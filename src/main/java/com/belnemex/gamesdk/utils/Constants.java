/*
 * SDK version; gift code requests send it as android_version.
 */
package com.belnemex.gamesdk.utils;

/**
 * gamesdk 的常量.
 */
public class Constants {

  public static final String SDK_VERSION = "1.0.0";

}
