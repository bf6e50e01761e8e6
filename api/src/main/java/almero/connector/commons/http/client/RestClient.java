package almero.connector.commons.http.client;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JavaType;

import java.io.Closeable;
import java.io.IOException;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.stream.Collectors;

import lombok.Builder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import almero.connector.ConnectionConfiguration;
import almero.connector.commons.api.TrustStoreConfig;
import almero.connector.commons.http.client.auth.AuthHandler;
import almero.connector.commons.log.SimpleLogger;
import almero.connector.commons.log.TracingContext;
import almero.connector.commons.proxy.Proxy;
import almero.connector.commons.util.Pair;

/**
 * A JSON client of one HTTP API, whose base URL is the {@code connection.url} setting: request
 * paths are appended to it.
 */
public class RestClient implements Closeable {
  private static final SimpleLogger log = SimpleLogger.of(RestClient.class);

  @NotNull private final String apiName;
  @NotNull private final String baseUrl;
  @Nullable private final AuthHandler authHandler;
  @NotNull private final HttpClient httpClient;

  /**
   * @param configuration the settings holding {@code connection.url}
   * @param authHandler null to send no Authorization header
   * @param trustStoreConfig null for the JVM's default trust store
   * @param proxy null for a direct connection
   * @throws RestClientConfigException when the URL or the trust store is unusable
   */
  @Builder(builderMethodName = "")
  private RestClient(@NotNull TracingContext ctx, @NotNull String apiName, @NotNull ConnectionConfiguration configuration,
      @Nullable AuthHandler authHandler, @Nullable TrustStoreConfig trustStoreConfig, @Nullable Proxy proxy) {
    this.apiName = apiName;
    this.baseUrl = RestClientConfiguration.baseUrl(configuration);
    this.authHandler = authHandler;
    this.httpClient = HttpClients.create(trustStoreConfig, proxy);
    log.entry("rest_client_new").context(ctx).with("api", apiName).with("url", baseUrl).with("proxy", proxy).debug();
  }

  public static RestClientBuilder builder(TracingContext ctx, String apiName) {
    return new RestClientBuilder().ctx(ctx).apiName(apiName);
  }

  /**
   * GET {@code path}, its body read as {@code type}.
   *
   * @return null when the server answers 404 or with no body
   * @throws RestException when the request fails
   */
  @Nullable
  public <T> T get(TracingContext ctx, String path, TypeReference<T> type) {
    return get(ctx, path, List.of(), type);
  }

  /**
   * GET {@code path} with the query parameters (a name may repeat), its body read as {@code type}.
   *
   * @return null when the server answers 404 or with no body
   * @throws RestException when the request fails
   */
  @Nullable
  public <T> T get(TracingContext ctx, String path, List<Pair<String, String>> query, TypeReference<T> type) {
    return send(ctx, "GET", path, query, null, HttpClients.OBJECT_MAPPER.getTypeFactory().constructType(type));
  }

  /**
   * GET {@code path}, its body read as {@code type}; {@code String.class} gives the raw body.
   *
   * @return null when the server answers 404 or with no body
   * @throws RestException when the request fails
   */
  @Nullable
  public <T> T get(TracingContext ctx, String path, Class<T> type) {
    return get(ctx, path, List.of(), type);
  }

  /**
   * GET {@code path} with the query parameters (a name may repeat), its body read as
   * {@code type}; {@code String.class} gives the raw body.
   *
   * @return null when the server answers 404 or with no body
   * @throws RestException when the request fails
   */
  @Nullable
  public <T> T get(TracingContext ctx, String path, List<Pair<String, String>> query, Class<T> type) {
    return send(ctx, "GET", path, query, null, HttpClients.OBJECT_MAPPER.getTypeFactory().constructType(type));
  }

  /**
   * POST {@code body} as JSON to {@code path}, the answer read as {@code type}.
   *
   * @return null when the server answers 404 or with no body
   * @throws RestException when the request fails
   */
  @Nullable
  public <T> T post(TracingContext ctx, String path, Object body, TypeReference<T> type) {
    return send(ctx, "POST", path, List.of(), body, HttpClients.OBJECT_MAPPER.getTypeFactory().constructType(type));
  }

  @Nullable
  private <T> T send(TracingContext ctx, String method, String path, List<Pair<String, String>> query,
      @Nullable Object body, JavaType type) {
    String url = baseUrl + path + (query.isEmpty() ? "" : query.stream()
        .map(p -> encode(p.getKey()) + "=" + encode(p.getValue()))
        .collect(Collectors.joining("&", "?", "")));
    log.entry("rest_client_request").context(ctx).with("api", apiName).with("method", method).with("url", url).debug();
    try {
      HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(url));
      if (body != null) {
        request.header("Content-Type", "application/json")
            .method(method, HttpRequest.BodyPublishers.ofByteArray(HttpClients.OBJECT_MAPPER.writeValueAsBytes(body)));
      } else {
        request.method(method, HttpRequest.BodyPublishers.noBody());
      }
      if (authHandler != null) {
        request.header("Authorization", authHandler.authorization(httpClient));
      }
      HttpResponse<String> response = httpClient.send(request.build(), HttpResponse.BodyHandlers.ofString());
      if (response.statusCode() == 404) {
        return null;
      }
      if (response.statusCode() < 200 || response.statusCode() >= 300) {
        throw log.entry("rest_client_request_failure")
            .context(ctx)
            .with("api", apiName)
            .with("method", method)
            .with("url", url)
            .with("status", response.statusCode())
            .exception(RestException::new);
      }
      if (type.getRawClass() == String.class) {
        @SuppressWarnings("unchecked")
        T raw = (T) response.body();
        return raw;
      }
      return response.body().isEmpty() ? null : HttpClients.OBJECT_MAPPER.readValue(response.body(), type);
    } catch (IOException | IllegalArgumentException e) {
      throw log.entry("rest_client_request_failure")
          .context(ctx)
          .with("api", apiName)
          .with("method", method)
          .with("url", url)
          .exception(e, (m, c) -> new RestException(m + ": " + c.getMessage(), c));
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
      throw log.entry("rest_client_request_interrupted")
          .context(ctx)
          .with("api", apiName)
          .with("url", url)
          .exception(e, RestException::new);
    }
  }

  private static String encode(String value) {
    return URLEncoder.encode(value, StandardCharsets.UTF_8);
  }

  /**
   * The JDK client holds no resource that must be released, so there is nothing to close.
   */
  @Override
  public void close() throws IOException {
  }
}
