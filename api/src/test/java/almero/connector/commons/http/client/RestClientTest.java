/*
 * Runs an HTTP server on loopback with a single handler under /api/ that answers by path. A client
 * built from map settings with a bearer token is checked for JSON mapping, header and query
 * encoding, raw string bodies, 404 handling, other failures and URL validation.
 */
package almero.connector.commons.http.client;

import static org.junit.jupiter.api.Assertions.*;

import com.fasterxml.jackson.core.type.TypeReference;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import almero.connector.MapConnectionConfiguration;
import almero.connector.commons.http.client.auth.SimpleBearerAuthHandler;
import almero.connector.commons.log.TracingContext;
import almero.connector.commons.util.Pair;

/** The rules the connector relies on, against a tiny HTTP server. */
class RestClientTest {
  private static final TracingContext CTX = TracingContext.inventory("test");
  private static HttpServer server;
  /**
   * Volatile because the server thread writes these values and the test thread reads them.
   */
  private static volatile String authorization;
  private static volatile String query;

  /**
   * Public field so the JSON mapper can bind "a". The extra "unknown" field in the response must
   * be ignored.
   */
  public static class Item {
    public int a;
  }

  @BeforeAll
  static void start() throws IOException {
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/api/", exchange -> {
      authorization = exchange.getRequestHeaders().getFirst("Authorization");
      // The raw query is kept so the test sees the encoding exactly as it was sent.
      query = exchange.getRequestURI().getRawQuery();
      String path = exchange.getRequestURI().getPath();
      // The request body is always read, so the echo case can return it unchanged.
      byte[] in = exchange.getRequestBody().readAllBytes();
      int status = 200;
      String body;
      switch (path) {
        case "/api/json":
          body = "{\"a\":1,\"unknown\":[]}";
          break;
        case "/api/csv":
          body = "a,b\n1,2\n";
          break;
        case "/api/echo":
          body = new String(in, StandardCharsets.UTF_8);
          break;
        case "/api/boom":
          status = 500;
          body = "{}";
          break;
        // Any other path gives 404 with a JSON body.
        default:
          status = 404;
          body = "{\"error\":\"not found\"}";
      }
      byte[] out = body.getBytes(StandardCharsets.UTF_8);
      exchange.sendResponseHeaders(status, out.length);
      exchange.getResponseBody().write(out);
      exchange.close();
    });
    server.start();
  }

  @AfterAll
  static void stop() {
    server.stop(0);
  }

  private static RestClient client(String url) {
    MapConnectionConfiguration cfg = new MapConnectionConfiguration("n", "c",
        Map.of("connection.url", url, "connection.token", "tok"));
    return RestClient.builder(CTX, "test").configuration(cfg).authHandler(SimpleBearerAuthHandler.of(cfg)).build();
  }

  private static RestClient client() {
    // The base URL ends in "/" while the tests pass paths starting with "/", so the client must
    // join them into /api/json and not //json.
    return client("http://127.0.0.1:" + server.getAddress().getPort() + "/api/");
  }

  @Test
  void readsJsonAndSendsBearerAndQuery() {
    // The repeated key q stays in order. The space is encoded as "+" and "&" as %26, giving
    // q=a+b&q=c%26d.
    Item item = client().get(CTX, "/json", List.of(Pair.of("q", "a b"), Pair.of("q", "c&d")), Item.class);
    assertEquals(1, item.a);
    assertEquals("Bearer tok", authorization);
    assertEquals("q=a+b&q=c%26d", query);
    // The map is sent as JSON, and the echo returns the same bytes, read back through a
    // TypeReference.
    Map<String, Integer> echoed = client().post(CTX, "/echo", Map.of("k", 2), new TypeReference<Map<String, Integer>>() {});
    assertEquals(Map.of("k", 2), echoed);
  }

  @Test
  void stringGivesTheRawBody() {
    assertEquals("a,b\n1,2\n", client().get(CTX, "/csv", String.class));
  }

  @Test
  void notFoundGivesNull() {
    // A 404 gives null instead of an exception.
    assertNull(client().get(CTX, "/missing", Item.class));
  }

  @Test
  void otherFailuresThrowRestException() {
    RestException e = assertThrows(RestException.class, () -> client().get(CTX, "/boom", String.class));
    // The exception message includes the HTTP status.
    assertTrue(e.getMessage().contains("status=500"), e.getMessage());
    // A CSV body cannot be mapped to Item, so it is reported as RestException too.
    assertThrows(RestException.class, () -> client().get(CTX, "/csv", Item.class));
  }

  @Test
  void unusableUrlIsAConfigError() {
    // An invalid or relative URL fails while the client is being built.
    assertThrows(RestClientConfigException.class, () -> client("not a url"));
    assertThrows(RestClientConfigException.class, () -> client("/relative"));
  }
}
