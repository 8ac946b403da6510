/*
 * Serves every request through one handler, which merges the query and form parameters, records
 * them under their action, and routes by page file name to the passport or pay branch. Those
 * branches read and change static maps of accounts, sessions, device histories, SMS codes and
 * orders, all under the one class lock that answer holds. A device id comes from RSA-decrypting
 * the uuid parameter with the public half of the key pair made in start. Replies are JSON, with
 * ret 1 from ok or ret 0 plus an error number from refuse. An unknown page or action gives an
 * empty 404, and a thrown exception gives its text with status 500.
 */
package com.belnemex.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.crypto.Cipher;

/**
 * Stand-in for the SDK's servers (passport, game, pay, customer service and stats pages), for the
 * tests and the example only; it is not the real backend. It keeps accounts, sessions, notices,
 * gifts and orders in memory, sends no SMS (smsCode gives the code) and never takes a payment:
 * an order is unpaid until a test's own call to setPaid. It checks no sign, and URL-decodes
 * parameters as a real server does.
 * start() serves on 127.0.0.1 and points the JVM's http proxy at itself, so the hosts that
 * the SDK names reach it.
 */
public final class SdkServer {

  private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
  private static final SecureRandom RANDOM = new SecureRandom();
  private static final String VERSION = "2.0.0";
  private static final String[] NOTICES = {"Server maintenance", "New event"};
  private static final String[] GIFTS = {"Starter gift", "VIP gift"};

  private static HttpServer server;
  private static KeyPair keys;
  private static int nextId = 10000;
  private static final Map<String, Account> accounts = new HashMap<>();
  private static final Map<String, Session> sessions = new HashMap<>();
  private static final Map<String, Set<String>> devices = new HashMap<>();
  private static final Map<String, String> codes = new HashMap<>();
  private static final Map<String, Boolean> orders = new HashMap<>();
  private static final Map<String, Set<String>> reads = new HashMap<>();
  private static final Map<String, String> giftCodes = new HashMap<>();
  private static final Map<String, Map<String, String>> lastRequests = new HashMap<>();

  private static final class Account {
    String uid;
    String md5;
    String phone;
  }

  private static final class Session {
    String uname;
    String phone;
    String code;
    boolean checked;
  }

  private SdkServer() {
  }

  /** Starts the server once per JVM and sets http.proxyHost/http.proxyPort to it. */
  public static synchronized void start() throws Exception {
    if (server != null) {
      return;
    }
    KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
    generator.initialize(2048);
    keys = generator.generateKeyPair();
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/", SdkServer::handle);
    server.start();
    System.setProperty("http.proxyHost", "127.0.0.1");
    System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
  }

  /** The last code "sent" by SMS to the phone. */
  public static synchronized String smsCode(String phone) {
    return codes.get(phone);
  }

  /** Tests only: marks the order paid. */
  public static synchronized void setPaid(String orderid) {
    orders.put(orderid, true);
  }

  /** The parameters of the last request of the action (its `do`, else the page's file name). */
  public static synchronized Map<String, String> last(String action) {
    return lastRequests.get(action);
  }

  private static void handle(HttpExchange exchange) throws java.io.IOException {
    String answer;
    int state;
    try (InputStream in = exchange.getRequestBody()) {
      Map<String, String> p = new HashMap<>();
      parse(exchange.getRequestURI().getRawQuery(), p);
      parse(new String(in.readAllBytes(), StandardCharsets.UTF_8), p);
      String path = exchange.getRequestURI().getPath();
      String file = path.substring(path.lastIndexOf('/') + 1);
      answer = answer(file, exchange.getRequestURI().getHost(), p);
      state = answer == null ? 404 : 200;
    } catch (Exception e) {
      answer = e.toString();
      state = 500;
    }
    byte[] body = answer == null ? new byte[0] : answer.getBytes(StandardCharsets.UTF_8);
    exchange.sendResponseHeaders(state, body.length == 0 ? -1 : body.length);
    exchange.getResponseBody().write(body);
    exchange.close();
  }

  private static void parse(String text, Map<String, String> p) {
    if (text == null) {
      return;
    }
    for (String pair : text.split("&")) {
      int eq = pair.indexOf('=');
      if (eq > 0) {
        p.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
      }
    }
  }

  private static synchronized String answer(String file, String host, Map<String, String> p)
      throws Exception {
    String action = p.getOrDefault("do", file);
    lastRequests.put(action, p);
    switch (file) {
      case "sdk_passport.php":
      case "game.php":
        return passport(action, host, p);
      case "index.php":
        return pay(action, host, p);
      case "p_change.php":
        return "wft";
      case "getUserInfo.php":
        return "1";
      case "kf.php":
        return ok("url", "http://" + host + "/kf/" + p.get("game_id"));
      case "index.html":
        return "";
      default:
        return null;
    }
  }

  private static String passport(String action, String host, Map<String, String> p)
      throws Exception {
    String uname = p.get("uname");
    Account account = uname == null ? null : accounts.get(uname);
    Session session = sessions.get(p.get("phpsessid"));
    String appid = p.get("appid");
    switch (action) {
      case "update":
        return ok("version", VERSION, "url", "http://" + host + "/download/" + appid + ".apk",
            "key", Base64.getEncoder().encodeToString(keys.getPrivate().getEncoded()));
      case "fastreg":
        return fastReg(device(p));
      case "reg":
        if (accounts.containsKey(uname)) {
          return refuse(101, "name taken");
        }
        return loggedIn(create(uname, p.get("pwd"), device(p)), uname);
      case "login":
        String pwd = "2".equals(p.get("type")) ? p.get("pwd") : md5(p.get("pwd"));
        if (account == null || !account.md5.equals(pwd)) {
          return refuse(102, "wrong name or password");
        }
        devices.computeIfAbsent(device(p), d -> new LinkedHashSet<>()).add(uname);
        return loggedIn(account, uname);
      case "autogetuuid":
        String device = device(p);
        if (!devices.containsKey(device)) {
          fastReg(device);
        }
        return history(device);
      case "getuuid":
        return history(device(p));
      case "get_reg_phone_code":
        if (accounts.containsKey(p.get("phone"))) {
          return refuse(103, "phone registered");
        }
        return ok("msg", "code sent", "sessionid", codeSession(null, p.get("phone")));
      case "reg_phone":
        if (session == null || !session.code.equals(p.get("code"))) {
          return refuse(104, "wrong code");
        }
        session.uname = session.phone;
        return ok("uid", create(session.phone, p.get("pwd"), device(p)).uid,
            "uname", session.uname, "sessionid", p.get("phpsessid"));
      case "bindemail":
        return account != null && account.md5.equals(md5(p.get("pwd"))) ? "1" : "0";
      case "bind_phone_code":
        if (session == null || session.uname == null) {
          return refuse(105, "not logged in");
        }
        session.phone = p.get("phone");
        session.code = sms(session.phone);
        return ok();
      case "bind_phone":
        if (session == null || session.code == null || !session.code.equals(p.get("code"))) {
          return refuse(104, "wrong code");
        }
        accounts.get(session.uname).phone = session.phone;
        return ok();
      case "getpwd_mobile_code":
        if (account == null || account.phone == null || !account.phone.equals(p.get("phone"))) {
          return refuse(106, "phone not bound to this account");
        }
        return ok("sessionid", codeSession(uname, account.phone));
      case "getpwd_mobile_check":
        if (session == null || account == null || !uname.equals(session.uname)
            || !session.code.equals(p.get("code"))) {
          return refuse(104, "wrong code");
        }
        session.checked = true;
        return ok();
      case "getpwd_mobile_reset":
        if (session == null || account == null || !session.checked || !uname.equals(session.uname)) {
          return refuse(107, "code not checked");
        }
        account.md5 = md5(p.get("newpwd"));
        return ok();
      case "password":
        if (account == null || !account.md5.equals(md5(p.get("pwd")))) {
          return refuse(102, "wrong name or password");
        }
        account.md5 = md5(p.get("newpwd"));
        return ok();
      case "unlogin":
        return ok();
      case "news":
        return ok("img", "http://" + host + "/img/news.png", "url", "http://" + host + "/news/" + appid);
      case "notice":
        Set<String> read = reads.getOrDefault(appid + "|" + p.get("username"), Set.of());
        List<Map<String, Object>> notices = new ArrayList<>();
        for (int i = 0; i < NOTICES.length; i++) {
          String id = String.valueOf(i + 1);
          notices.add(map("id", id, "title", NOTICES[i], "read", read.contains(id) ? 1 : 0));
        }
        return ok("data", notices);
      case "notice_read":
        Set<String> marked = reads.computeIfAbsent(appid + "|" + p.get("username"), k -> new HashSet<>());
        marked.add(p.get("notice_id"));
        return ok("unread", NOTICES.length - marked.size());
      case "gamelist":
        return ok("data", List.of(map("name", "Dragon Quest Online", "url", "http://" + host + "/dl/1.apk"),
            map("name", "Star Harbour", "url", "http://" + host + "/dl/2.apk")));
      case "gamecode":
        List<Map<String, Object>> gifts = new ArrayList<>();
        for (int i = 0; i < GIFTS.length; i++) {
          gifts.add(map("hd", String.valueOf(i + 1), "name", GIFTS[i]));
        }
        return ok("data", gifts);
      case "get_gamecode":
        String hd = p.get("hd");
        if (!hd.matches("\\d+") || Integer.parseInt(hd) < 1 || Integer.parseInt(hd) > GIFTS.length) {
          return refuse(108, "no such gift");
        }
        return ok("code", giftCodes.computeIfAbsent(p.get("username") + "|" + hd,
            k -> Long.toString(RANDOM.nextLong() & Long.MAX_VALUE, 36).toUpperCase()));
      case "getprivkey":
        return ok("pri_k2", md5(Base64.getEncoder().encodeToString(keys.getPublic().getEncoded()) + appid));
      case "device":
        return p.getOrDefault("IMEI", "").isEmpty() || "null".equals(p.get("IMEI")) ? "0" : "1";
      case "bbsUrl":
        return ok("url", "http://" + host + "/bbs/" + appid);
      case "setFcm":
        Session live = sessions.get(p.get("phpsessid"));
        boolean valid = p.getOrDefault("idcard", "").length() == 18
            && !p.getOrDefault("truename", "").isEmpty() && live != null && live.uname != null;
        return valid ? "1" : "0";
      case "getorderid":
        return newOrder();
      case "getorderresult":
        return orders.getOrDefault(p.get("orderid"), false) ? "1" : "0";
      default:
        return null;
    }
  }

  private static String pay(String action, String host, Map<String, String> p) {
    if (action.equals("gameInfo")) {
      String appid = p.getOrDefault("appid", "");
      if (appid.isEmpty() || appid.equals("null")) {
        return "";
      }
      return appid.matches("\\d+") ? ok("name", "Gold", "rate", 10) : refuse(109, "unknown game");
    }
    if (!List.of("shenzhoufu", "JCard", "alipay", "unionpay", "wft_wx", "wap_xw_wx", "sdk_heepay_wx",
        "wap_xw").contains(action)) {
      return null;
    }
    double money;
    try {
      money = Double.parseDouble(p.get("paymoney"));
    } catch (RuntimeException e) {
      money = 0;
    }
    if (!(money > 0)) {
      return refuse(110, "bad paymoney");
    }
    String orderid = newOrder();
    switch (action) {
      case "shenzhoufu":
        return ok("orderid", orderid);
      case "JCard":
        return "0";
      case "alipay":
        return ok("orderid", orderid, "info", "out_trade_no=" + orderid + "&total_fee=" + p.get("paymoney"));
      case "wap_xw":
        return ok("orderid", orderid, "url", "http://" + host + "/pay/h5/" + orderid);
      default:
        return ok("orderid", orderid, "token", md5(orderid + action));
    }
  }

  private static String device(Map<String, String> p) throws Exception {
    Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding", "SunJCE");
    cipher.init(Cipher.DECRYPT_MODE, keys.getPublic());
    // the SDK sends the Base64 uuid unencoded, so decoding turns its '+' into a space
    byte[] uuid = Base64.getDecoder().decode(p.get("uuid").replace(' ', '+'));
    return new String(cipher.doFinal(uuid), StandardCharsets.UTF_8);
  }

  private static Account create(String uname, String pwd, String device) {
    Account account = new Account();
    account.uid = String.valueOf(++nextId);
    account.md5 = md5(pwd);
    accounts.put(uname, account);
    devices.computeIfAbsent(device, d -> new LinkedHashSet<>()).add(uname);
    return account;
  }

  private static String fastReg(String device) {
    String uname = "u" + (nextId + 1);
    String pwd = Long.toString(RANDOM.nextLong() & Long.MAX_VALUE, 36).substring(0, 8);
    create(uname, pwd, device);
    return ok("uname", uname, "pwd", pwd);
  }

  private static String loggedIn(Account account, String uname) {
    Session session = new Session();
    session.uname = uname;
    String sessionid = md5(uname + RANDOM.nextLong());
    sessions.put(sessionid, session);
    return ok("uid", account.uid, "uname", uname, "sessionid", sessionid);
  }

  private static String history(String device) {
    Set<String> unames = devices.get(device);
    if (unames == null) {
      return "0";
    }
    List<Map<String, Object>> data = new ArrayList<>();
    for (String uname : unames) {
      data.add(map("uname", uname, "pwd", accounts.get(uname).md5));
    }
    return ok("data", data);
  }

  private static String codeSession(String uname, String phone) {
    Session session = new Session();
    session.uname = uname;
    session.phone = phone;
    session.code = sms(phone);
    String sessionid = md5(phone + RANDOM.nextLong());
    sessions.put(sessionid, session);
    return sessionid;
  }

  private static String sms(String phone) {
    String code = String.format("%06d", RANDOM.nextInt(1000000));
    codes.put(phone, code);
    return code;
  }

  private static String newOrder() {
    String orderid = String.valueOf(++nextId);
    orders.put(orderid, false);
    return orderid;
  }

  private static Map<String, Object> map(Object... pairs) {
    Map<String, Object> m = new LinkedHashMap<>();
    for (int i = 0; i < pairs.length; i += 2) {
      m.put((String) pairs[i], pairs[i + 1]);
    }
    return m;
  }

  private static String ok(Object... pairs) {
    Map<String, Object> m = map("ret", 1);
    m.putAll(map(pairs));
    return GSON.toJson(m);
  }

  private static String refuse(int error, String msg) {
    return GSON.toJson(map("ret", 0, "error", error, "msg", msg));
  }

  private static String md5(String text) {
    try {
      byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
      return String.format("%032x", new BigInteger(1, digest));
    } catch (Exception e) {
      throw new IllegalStateException(e);
    }
  }
}
