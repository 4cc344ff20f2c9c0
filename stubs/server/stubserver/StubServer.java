/*
 * Serves HTTP on a loopback port chosen by the system, keeping only the first value of each header
 * under a lowercased name and merging query, form, multipart text and top-level JSON fields into
 * one parameter map. Each request is appended to a shared log and then passed to the handler
 * registered for its exact path or, failing that, to a matching registered prefix ending in a
 * slash. A missing handler gives 404, and a thrown RuntimeException gives 500.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the app's backend, which can't be had: one small HTTP server on 127.0.0.1 and a
 * free port. Each path is answered by a handler from the state that the API classes beside this
 * one keep in memory. Requests arrive as the apps send them: query, form, multipart or JSON.
 */
public class StubServer {

  /** One request, its parameters merged from query, form fields, multipart text parts and JSON. */
  public static class Request {
    public final String method;
    public final String path;
    public final Map<String, String> params = new LinkedHashMap<>();
    public final Map<String, byte[]> files = new LinkedHashMap<>();
    public final Map<String, String> headers = new HashMap<>();
    /** The body as it arrived. */
    public byte[] body = new byte[0];

    Request(String method, String path) {
      this.method = method;
      this.path = path;
    }

    public String get(String key) {
      return params.get(key);
    }

    public String get(String key, String fallback) {
      String value = params.get(key);
      return value == null || value.isEmpty() ? fallback : value;
    }

    public int getInt(String key, int fallback) {
      try {
        return Integer.parseInt(params.get(key).trim());
      } catch (Exception e) {
        return fallback;
      }
    }

    public double getDouble(String key, double fallback) {
      try {
        return Double.parseDouble(params.get(key).trim());
      } catch (Exception e) {
        return fallback;
      }
    }
  }

  /**
   * Answers one request; the returned object is sent as JSON (a String as it is, a byte[] as raw
   * bytes). A path ending in "/" answers every path under it.
   */
  public interface Handler {
    Object handle(Request request);
  }

  /** A handler that answers with another HTTP status than 200, or with headers of its own. */
  public static class Reply {
    final int code;
    final Object body;
    final Map<String, String> headers = new LinkedHashMap<>();

    public Reply(int code, Object body) {
      this.code = code;
      this.body = body;
    }

    public Reply header(String name, String value) {
      headers.put(name, value);
      return this;
    }
  }

  private final Map<String, Handler> routes = new HashMap<>();
  private final List<Request> log = Collections.synchronizedList(new ArrayList<>());
  private final Gson gson = new Gson();
  private HttpServer server;

  public StubServer route(String path, Handler handler) {
    routes.put(path.startsWith("/") ? path : "/" + path, handler);
    return this;
  }

  public StubServer start() throws IOException {
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/", this::serve);
    server.start();
    return this;
  }

  public void stop() {
    if (server != null) {
      server.stop(0);
    }
  }

  /** The base URL, ending in a slash. */
  public String url() {
    return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
  }

  /** The requests served so far, oldest first. */
  public List<Request> requests() {
    synchronized (log) {
      return new ArrayList<>(log);
    }
  }

  private void serve(HttpExchange exchange) throws IOException {
    Request request = new Request(exchange.getRequestMethod(), exchange.getRequestURI().getPath());
    exchange.getRequestHeaders().forEach((k, v) -> request.headers.put(k.toLowerCase(), v.get(0)));
    parseForm(exchange.getRequestURI().getRawQuery(), request.params);
    byte[] body = readAll(exchange.getRequestBody());
    request.body = body;
    String type = request.headers.getOrDefault("content-type", "");
    if (type.startsWith("application/x-www-form-urlencoded")) {
      parseForm(new String(body, StandardCharsets.UTF_8), request.params);
    } else if (type.startsWith("multipart/")) {
      parseMultipart(body, type.substring(type.indexOf("boundary=") + 9), request);
    } else if (type.startsWith("application/json") && body.length > 0) {
      JsonElement json = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
      if (json.isJsonObject()) {
        for (Map.Entry<String, JsonElement> e : ((JsonObject) json).entrySet()) {
          JsonElement v = e.getValue();
          request.params.put(e.getKey(), v.isJsonPrimitive() ? v.getAsString() : v.toString());
        }
      }
    }
    log.add(request);
    Handler handler = routes.get(request.path);
    for (Map.Entry<String, Handler> route : routes.entrySet()) {
      if (handler == null && route.getKey().endsWith("/") && request.path.startsWith(route.getKey())) {
        handler = route.getValue();
      }
    }
    int code = 200;
    Map<String, String> headers = Collections.emptyMap();
    Object answer;
    try {
      answer = handler == null ? new Reply(404, error(404, "No such path: " + request.path))
          : handler.handle(request);
    } catch (RuntimeException e) {
      e.printStackTrace();
      answer = new Reply(500, error(500, String.valueOf(e)));
    }
    if (answer instanceof Reply) {
      code = ((Reply) answer).code;
      headers = ((Reply) answer).headers;
      answer = ((Reply) answer).body;
    }
    byte[] out = answer instanceof byte[] ? (byte[]) answer
        : (answer instanceof String ? (String) answer : gson.toJson(answer))
            .getBytes(StandardCharsets.UTF_8);
    exchange.getResponseHeaders().set("Content-Type", answer instanceof byte[]
        ? "application/octet-stream"
        : answer instanceof String && !((String) answer).startsWith("{") ? "text/html; charset=utf-8"
            : "application/json; charset=utf-8");
    headers.forEach(exchange.getResponseHeaders()::set);
    exchange.sendResponseHeaders(code, out.length);
    try (OutputStream os = exchange.getResponseBody()) {
      os.write(out);
    }
  }

  /** {"status": code, "message": message}, the body of an answer that carries no data. */
  public static Map<String, Object> error(int status, String message) {
    Map<String, Object> map = new LinkedHashMap<>();
    map.put("status", status);
    map.put("message", message);
    return map;
  }

  private static byte[] readAll(InputStream in) throws IOException {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    byte[] buffer = new byte[8192];
    for (int n; (n = in.read(buffer)) > 0; ) {
      out.write(buffer, 0, n);
    }
    return out.toByteArray();
  }

  private static void parseForm(String form, Map<String, String> into) {
    if (form == null || form.isEmpty()) {
      return;
    }
    for (String pair : form.split("&")) {
      int eq = pair.indexOf('=');
      String key = eq < 0 ? pair : pair.substring(0, eq);
      String value = eq < 0 ? "" : pair.substring(eq + 1);
      into.put(URLDecoder.decode(key, StandardCharsets.UTF_8),
          URLDecoder.decode(value, StandardCharsets.UTF_8));
    }
  }

  private static void parseMultipart(byte[] body, String boundary, Request request) {
    if (boundary.startsWith("\"")) {
      boundary = boundary.substring(1, boundary.length() - 1);
    }
    String text = new String(body, StandardCharsets.ISO_8859_1);
    for (String part : text.split("--" + java.util.regex.Pattern.quote(boundary))) {
      int split = part.indexOf("\r\n\r\n");
      if (split < 0) {
        continue;
      }
      String head = part.substring(0, split);
      String content = part.substring(split + 4);
      if (content.endsWith("\r\n")) {
        content = content.substring(0, content.length() - 2);
      }
      java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(head);
      if (!name.find()) {
        continue;
      }
      byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
      if (head.contains("filename=")) {
        request.files.put(name.group(1), bytes);
      } else {
        request.params.put(name.group(1), new String(bytes, StandardCharsets.UTF_8));
      }
    }
  }
}
