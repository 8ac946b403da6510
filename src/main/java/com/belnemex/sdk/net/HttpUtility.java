/*
 * Sends one HTTP request per call and reports ordinary failures as status codes instead of
 * throwing. GET appends the parameter string to the URL and POST writes it as a form body, so the
 * caller must pass an already encoded query string. After the request it reads the status and the
 * body, taking the error stream for codes of 400 and up. Per its test,
 * BaseService.transformsException maps 408 to TimeoutException and other failures to
 * NetworkException.
 */
package com.belnemex.sdk.net;

import com.belnemex.sdk.net.utilss.StringHelper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

/**
 * http请求工具: GET 把参数接在URL之后, POST 以表单提交参数.
 */
public class HttpUtility {

  /**
   * Connect and read timeout in milliseconds, 15 seconds each.
   */
  private static final int TIMEOUT = 15000;

  public enum HttpMethod {
    GET, POST
  }

  /**
   * 发送请求并读取返回内容; 超时的状态为408, 其余失败的状态为-1.
   */
  public HttpCallResult callHttpRequestAndResponse(String url, String charset,
      String parameter, HttpMethod method) {
    HttpCallResult objResult = new HttpCallResult();
    HttpURLConnection conn = null;
    try {
      // A blank parameter leaves the URL bare, with no trailing '?'; POST bodies skip this step.
      if (method == HttpMethod.GET && !StringHelper.isBlank(parameter)) {
        url = url + "?" + parameter;
      }
      conn = (HttpURLConnection) new URL(url).openConnection();
      conn.setConnectTimeout(TIMEOUT);
      conn.setReadTimeout(TIMEOUT);
      // The enum name, GET or POST, is the exact method string HttpURLConnection expects.
      conn.setRequestMethod(method.name());
      if (method == HttpMethod.POST) {
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type",
            "application/x-www-form-urlencoded");
        try (OutputStream out = conn.getOutputStream()) {
          // A null parameter posts an empty body; the charset must be one Java knows, or the catch
          // below sets -1.
          out.write((parameter == null ? "" : parameter).getBytes(charset));
        }
      }
      // getResponseCode sends the request; a 404 still fills state, as BaseServiceTest expects.
      objResult.state = conn.getResponseCode();
      // Codes of 400 and above keep their body on the error stream, which may be null; for
      // example, a 404 page is read from getErrorStream.
      InputStream in = objResult.state < 400 ? conn.getInputStream()
          : conn.getErrorStream();
      ByteArrayOutputStream body = new ByteArrayOutputStream();
      if (in != null) {
        try (InputStream input = in) {
          input.transferTo(body);
        }
      }
      // An absent or empty body gives an empty string here, not null.
      objResult.result = body.toString(charset);
    } catch (SocketTimeoutException e) {
      // Must come before the general catch; a timeout reports 408 and leaves result null.
      objResult.state = HttpURLConnection.HTTP_CLIENT_TIMEOUT;
    } catch (Exception e) {
      // Any other failure, such as a bad URL or a refused connection, gives -1 and a null result.
      objResult.state = -1;
    } finally {
      if (conn != null) {
        // Releases the connection on success and on failure.
        conn.disconnect();
      }
    }
    return objResult;
  }

}
