/*
 * HOST STAND-IN, not app code: the translation web service that app.util.Translator calls, which
 * cannot be had here. A plain HTTP server on 127.0.0.1 (ephemeral port), started once by
 * HostStandIns.install, which points Translator.serviceUrl at it for the start and every test.
 *
 * It answers GET <url>?q=<text>&from=<net_xx>&to=<net_xx> in the form Translator reads, a JSON
 * object with the "translation" in "transl": the text marked with the target language, e.g.
 * q=hello&to=es gives {"transl":"[es] hello"}; no q gives {"transl":""}.
 */
package com.jaldalia.speakit.host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import org.json.JSONObject;

final class TranslateStandIn {

  private static HttpServer server;

  private TranslateStandIn() {}

  /** Starts the server once per class loader; returns its address. */
  static synchronized String url() {
    if (server == null) {
      try {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
      } catch (IOException e) {
        throw new UncheckedIOException(e);
      }
      server.createContext("/translate", TranslateStandIn::answer);
      server.start();
    }
    return "http://127.0.0.1:" + server.getAddress().getPort() + "/translate";
  }

  private static void answer(HttpExchange exchange) throws IOException {
    Map<String, String> query = new HashMap<>();
    String raw = exchange.getRequestURI().getRawQuery();
    for (String pair : raw == null ? new String[0] : raw.split("&")) {
      int eq = pair.indexOf('=');
      if (eq > 0) {
        query.put(pair.substring(0, eq),
            URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
      }
    }
    String text = query.getOrDefault("q", "");
    String transl = text.isEmpty() ? "" : "[" + query.getOrDefault("to", "") + "] " + text;
    byte[] body;
    try {
      body = new JSONObject().put("transl", transl).toString().getBytes(StandardCharsets.UTF_8);
    } catch (Exception e) {
      body = new byte[0];
    }
    exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
    exchange.sendResponseHeaders(200, body.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(body);
    }
  }
}
