// Stand-in: the app's server, on this machine (com.sun.net.httpserver). It answers each request
// type (rt) from the request's own fields, and the time-zone lookup from the longitude.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AppServer implements HttpHandler {
  /** The fields of every request answered, oldest first. */
  public static final List<Map<String, String>> requests =
      Collections.synchronizedList(new ArrayList<Map<String, String>>());
  private static int lastId;

  public static HttpServer start(int port) throws IOException {
    HttpServer server =
        HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
    server.createContext("/", new AppServer());
    server.start();
    return server;
  }

  @Override
  public void handle(HttpExchange exchange) throws IOException {
    Map<String, String> fields = new HashMap<>();
    parseForm(exchange.getRequestURI().getRawQuery(), fields);
    InputStream in = exchange.getRequestBody();
    ByteArrayOutputStream body = new ByteArrayOutputStream();
    byte[] buffer = new byte[4096];
    for (int n; (n = in.read(buffer)) > 0; ) {
      body.write(buffer, 0, n);
    }
    parseForm(body.toString("UTF-8"), fields);
    requests.add(fields);
    String answer;
    try {
      answer = answer(exchange.getRequestURI().getPath(), fields);
    } catch (JSONException | RuntimeException e) {
      answer = null;
    }
    byte[] bytes = (answer == null ? "bad request" : answer).getBytes("UTF-8");
    exchange.sendResponseHeaders(answer == null ? 400 : 200, bytes.length);
    OutputStream out = exchange.getResponseBody();
    out.write(bytes);
    out.close();
  }

  private static void parseForm(String form, Map<String, String> fields) throws IOException {
    if (form == null || form.isEmpty()) {
      return;
    }
    for (String pair : form.split("&")) {
      String[] parts = pair.split("=", 2);
      fields.put(URLDecoder.decode(parts[0], "UTF-8"),
          parts.length > 1 ? URLDecoder.decode(parts[1], "UTF-8") : "");
    }
  }

  private static synchronized String nextId() {
    return String.valueOf(++lastId);
  }

  /** The answer to a request, or null for one that the server does not know. */
  static String answer(String path, Map<String, String> fields) throws JSONException {
    // The Time Zone API this answers for looks up real zone borders and the timestamp's daylight
    // saving and also sends timeZoneId and timeZoneName; here the timestamp is ignored, dstOffset
    // is always 0, and a bad location gives HTTP 400 instead of an INVALID_REQUEST status.
    if (path.endsWith("/timezone/json")) {
      // For example, longitude 80.27 gives 80.27 / 7.5 = 10.70, which rounds to 11, so rawOffset
      // is 11 * 1800 = 19800 seconds, five and a half hours.
      double longitude = Double.parseDouble(fields.get("location").split(",")[1]);
      // Each 7.5 degrees of longitude is half an hour from Greenwich.
      return new JSONObject().put("rawOffset", Math.round(longitude / 7.5) * 1800)
          .put("dstOffset", 0).put("status", "OK").toString();
    }
    String type = fields.get("rt");
    if ("ADD-PROFILE".equals(type)) {
      JSONObject input = new JSONObject(fields.get("input"));
      return new JSONObject().put("userid", nextId()).put("name", input.getString("name")).toString();
    } else if ("PORUTHAM".equals(type)) {
      JSONObject input = new JSONObject(fields.get("input"));
      String html = "<html><body><h1>Porutham of " + input.getString("BName") + " and "
          + input.getString("GName") + "</h1><p>Born on " + input.getInt("BBirthday") + "-"
          + input.getInt("BBirthMonth") + "-" + input.getInt("BBirthYear") + " in "
          + input.getString("BBirthPlace") + " and on " + input.getInt("GBirthday") + "-"
          + input.getInt("GBirthMonth") + "-" + input.getInt("GBirthYear") + " in "
          + input.getString("GBirthPlace") + "; porutham type " + input.getInt("poruthamType")
          + ".</p></body></html>";
      return new JSONObject().put("html", html).put("reqid", nextId()).toString();
    } else if ("CHECK_SUBSCRIPTION_STATUS".equals(type)) {
      return "0";
    } else if ("BUY_MATCH".equals(type) || "BUY_HORO".equals(type) || "BUY_DAILY".equals(type)
        || "PRODUCT_PURCHASE".equals(type)) {
      String product = new JSONObject(fields.get("input")).getString("productId");
      return new JSONObject().put("message", "Thank you for buying " + product + " (" + type
          + ", request " + fields.get("reqid") + "). The report will be mailed to %s.").toString();
    } else if ("PAY_FAIL".equals(type)) {
      return new JSONObject().put("status", "recorded").put("reqid", fields.get("reqid")).toString();
    } else if ("GET-SAMPLE-PDF".equals(type)) {
      return "<html><body>Sample report " + fields.get("t") + ", " + fields.get("l")
          + "</body></html>";
    }
    return null;
  }
}
