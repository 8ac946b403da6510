/*
 * Static slot for the logged-in LoginReturn; per the tests, fcm needs it set after login.
 */
package com.belnemex.gamesdk.net.status;

import com.belnemex.sdk.net.model.LoginReturn;

/**
 * 当前登陆用户的信息, 登陆后由调用方设置.
 */
public class ZtBaseInfo {

  public static LoginReturn gSessionObj;

}
