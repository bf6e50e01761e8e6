package almero.connector.commons.http.feign;

import feign.Feign;
import feign.Request;
import feign.Response;
import feign.jackson.JacksonDecoder;
import feign.jackson.JacksonEncoder;
import feign.jaxrs.JAXRSContract;
import feign.optionals.OptionalDecoder;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import almero.connector.ConnectionConfiguration;
import almero.connector.commons.api.TrustStoreConfig;
import almero.connector.commons.http.client.HttpClients;
import almero.connector.commons.http.client.RestClientConfigException;
import almero.connector.commons.http.client.RestClientConfiguration;
import almero.connector.commons.http.client.auth.AuthHandler;
import almero.connector.commons.http.client.auth.OAuth2AuthHandler;
import almero.connector.commons.http.client.auth.SimpleBearerAuthHandler;
import almero.connector.commons.proxy.Proxy;

/**
 * Builds a Feign client of a JAX-RS annotated interface, at the base URL of the
 * {@code connection.url} setting. Bodies are JSON (unknown properties ignored), a method may
 * return an {@code Optional}, and requests go through the same JDK HTTP client (trust store,
 * proxy) as {@link almero.connector.commons.http.client.RestClient}.
 */
public class FeignApiBuilder<T> {

  @NotNull private final Class<T> type;
  @NotNull private final ConnectionConfiguration configuration;
  private boolean dismiss404;
  @Nullable private String defaultOAuthPath;
  private boolean tokenOrOAuth2Auth;

  private FeignApiBuilder(@NotNull Class<T> type, @NotNull ConnectionConfiguration configuration) {
    this.type = type;
    this.configuration = configuration;
  }

  public static <T> FeignApiBuilder<T> create(@NotNull Class<T> type, @NotNull ConnectionConfiguration configuration) {
    return new FeignApiBuilder<>(type, configuration);
  }

  /**
   * A 404 answer gives an empty {@code Optional} (null for the other return types) instead of an
   * error.
   */
  public FeignApiBuilder<T> withDissmiss404() {
    this.dismiss404 = true;
    return this;
  }

  /**
   * The path of the OAuth2 token endpoint on the server of {@code connection.url}, used when
   * {@code connection.oauth.endpoint} is not set.
   */
  public FeignApiBuilder<T> withDefaultOAuthPath(@Nullable String path) {
    this.defaultOAuthPath = path;
    return this;
  }

  /**
   * Authenticates with the {@code connection.token} bearer when it is set, else with an OAuth2
   * client-credentials token.
   */
  public FeignApiBuilder<T> withTokenOrOAuth2Auth() {
    this.tokenOrOAuth2Auth = true;
    return this;
  }

  /**
   * @throws RestClientConfigException when the URL, the trust store or the OAuth2 settings are
   *     unusable
   */
  @NotNull
  public T build() {
    String baseUrl = RestClientConfiguration.baseUrl(configuration);
    HttpClient httpClient = HttpClients.create(TrustStoreConfig.of(configuration),
        Proxy.builder().configuration(configuration).build());
    AuthHandler authHandler = tokenOrOAuth2Auth ? authHandler(baseUrl) : null;
    Feign.Builder builder = Feign.builder()
        .contract(new JAXRSContract())
        .encoder(new JacksonEncoder(HttpClients.OBJECT_MAPPER))
        .decoder(new OptionalDecoder(new JacksonDecoder(HttpClients.OBJECT_MAPPER)))
        .client((request, options) -> execute(httpClient, authHandler, request));
    if (dismiss404) {
      builder.dismiss404();
    }
    return builder.target(type, baseUrl);
  }

  @NotNull
  private AuthHandler authHandler(String baseUrl) {
    AuthHandler token = SimpleBearerAuthHandler.of(configuration);
    if (token != null) {
      return token;
    }
    return OAuth2AuthHandler.builder()
        .endpoint(defaultOAuthPath != null ? URI.create(baseUrl).resolve(defaultOAuthPath) : null)
        .configuration(configuration)
        .build();
  }

  /**
   * Sends a Feign request through the JDK client. An IOException (the server or the token
   * endpoint unreachable) becomes a Feign {@code RetryableException}.
   */
  private static Response execute(HttpClient client, @Nullable AuthHandler authHandler, Request request) throws IOException {
    HttpRequest.Builder builder = HttpRequest.newBuilder(URI.create(request.url()))
        .method(request.httpMethod().name(), request.body() != null
            ? HttpRequest.BodyPublishers.ofByteArray(request.body())
            : HttpRequest.BodyPublishers.noBody());
    // The JDK client computes Content-Length itself and refuses it as a request header.
    request.headers().forEach((name, values) -> {
      if (!name.equalsIgnoreCase("Content-Length")) {
        values.forEach(value -> builder.header(name, value));
      }
    });
    if (request.body() != null && request.headers().keySet().stream().noneMatch("Content-Type"::equalsIgnoreCase)) {
      builder.header("Content-Type", "application/json");
    }
    if (authHandler != null) {
      builder.header("Authorization", authHandler.authorization(client));
    }
    HttpResponse<byte[]> response;
    try {
      response = client.send(builder.build(), HttpResponse.BodyHandlers.ofByteArray());
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
      throw new InterruptedIOException("Request interrupted: " + request.url());
    }
    Map<String, Collection<String>> headers = new LinkedHashMap<>(response.headers().map());
    return Response.builder()
        .status(response.statusCode())
        .headers(headers)
        .body(response.body())
        .request(request)
        .build();
  }
}
