/*
 * Checks how failed HTTP calls surface. transformsException lets a 200 result pass, turns 408 into
 * TimeoutException and turns other failures, such as 500, into NetworkException. A real request to
 * an unknown path shows that HttpUtility keeps the server's status instead of reporting -1.
 */
package com.belnemex.sdk.net.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.belnemex.sdk.net.HttpCallResult;
import com.belnemex.sdk.net.HttpUtility;
import com.belnemex.sdk.net.exception.NetworkException;
import com.belnemex.sdk.net.exception.TimeoutException;
import com.belnemex.stub.SdkServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BaseServiceTest {

  /**
   * Builds a result with only a status, the one field these checks read.
   */
  private static HttpCallResult result(int state) {
    HttpCallResult result = new HttpCallResult();
    result.state = state;
    return result;
  }

  @Test
  public void transformsExceptionTurnsTimeoutAndOtherFailuresIntoExceptions() throws Exception {
    BaseService service = new BaseService();
    // A 200 result passes without an exception.
    service.transformsException(result(200));
    assertThrows(TimeoutException.class, () -> service.transformsException(result(408)));
    assertThrows(NetworkException.class, () -> service.transformsException(result(500)));
  }

  @Test
  public void unknownPathGivesItsHttpStatus() throws Exception {
    // Started only in this test, the one that sends a request.
    SdkServer.start();
    // GET appends do=x to a path the server does not know.
    HttpCallResult result = new HttpUtility().callHttpRequestAndResponse(
        "http://www.sdk-host.example/user/none.php", "utf8", "do=x", HttpUtility.HttpMethod.GET);
    assertEquals(404, result.state);
  }
}
