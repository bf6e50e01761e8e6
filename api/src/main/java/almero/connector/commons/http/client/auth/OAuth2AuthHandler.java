package almero.connector.commons.http.client.auth;

import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Instant;

import lombok.Builder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import almero.connector.ConnectionConfiguration;
import almero.connector.commons.http.client.HttpClients;
import almero.connector.commons.http.client.RestClientConfigException;
import almero.connector.commons.log.SimpleLogger;
import almero.connector.commons.util.StringUtil;
import almero.connector.source.StringSourceConnectionConfigurationProperty;

/**
 * Sends a bearer token obtained with the OAuth2 client-credentials grant from the token endpoint.
 * The token is kept until it expires, then a new one is requested.
 */
public class OAuth2AuthHandler implements AuthHandler {
  private static final SimpleLogger log = SimpleLogger.of(OAuth2AuthHandler.class);

  @NotNull private final URI endpoint;
  @NotNull private final String clientId;
  @NotNull private final String clientSecret;
  @Nullable private final String scope;

  /** The current token; null before the first request. */
  @Nullable private String accessToken;
  /** When the current token expires; null when the server gave no lifetime. */
  @Nullable private Instant expiresAt;

  /**
   * @param endpoint the default token endpoint, used when {@code connection.oauth.endpoint} is not
   *     set
   * @param configuration the settings holding {@code connection.oauth.*}
   * @throws RestClientConfigException when there is no usable endpoint, client id or client secret
   */
  @Builder
  private OAuth2AuthHandler(@Nullable URI endpoint, @NotNull ConnectionConfiguration configuration) {
    String endpointSetting = setting(configuration, OAuth2Configuration.OAUTH_ENDPOINT);
    try {
      this.endpoint = endpointSetting != null ? new URI(endpointSetting) : endpoint;
    } catch (URISyntaxException e) {
      throw new RestClientConfigException("Invalid OAuth2 endpoint: " + endpointSetting, e);
    }
    if (this.endpoint == null || !this.endpoint.isAbsolute()) {
      throw new RestClientConfigException("Missing or relative OAuth2 endpoint: " + this.endpoint);
    }
    this.clientId = required(configuration, OAuth2Configuration.CLIENT_ID);
    this.clientSecret = required(configuration, OAuth2Configuration.CLIENT_SECRET);
    this.scope = setting(configuration, OAuth2Configuration.SCOPE);
  }

  @Nullable
  private static String setting(ConnectionConfiguration configuration, StringSourceConnectionConfigurationProperty property) {
    return configuration.getStringOptional(property.getKey().getKey()).filter(StringUtil::nonEmpty).orElse(null);
  }

  @NotNull
  private static String required(ConnectionConfiguration configuration, StringSourceConnectionConfigurationProperty property) {
    String value = setting(configuration, property);
    if (value == null) {
      throw new RestClientConfigException("Missing setting " + property.getKey().getKey());
    }
    return value;
  }

  /**
   * The current token as a bearer, requesting a new one first when there is none yet or it has
   * expired.
   *
   * @throws IOException when the token endpoint cannot be reached or gives no token
   */
  @NotNull
  @Override
  public synchronized String authorization(@NotNull HttpClient client) throws IOException {
    if (accessToken == null || (expiresAt != null && !Instant.now().isBefore(expiresAt))) {
      requestToken(client);
    }
    return "Bearer " + accessToken;
  }

  private void requestToken(HttpClient client) throws IOException {
    log.entry("oauth2_token_request").with("endpoint", endpoint).with("client_id", clientId).debug();
    String form = "grant_type=client_credentials"
        + "&client_id=" + encode(clientId)
        + "&client_secret=" + encode(clientSecret)
        + (scope != null ? "&scope=" + encode(scope) : "");
    HttpRequest request = HttpRequest.newBuilder(endpoint)
        .header("Content-Type", "application/x-www-form-urlencoded")
        .header("Accept", "application/json")
        .POST(HttpRequest.BodyPublishers.ofString(form))
        .build();
    Instant requestedAt = Instant.now();
    HttpResponse<String> response;
    try {
      response = client.send(request, HttpResponse.BodyHandlers.ofString());
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
      throw new InterruptedIOException("OAuth2 token request interrupted");
    }
    if (response.statusCode() != 200) {
      throw log.entry("oauth2_token_request_failure")
          .with("endpoint", endpoint)
          .with("status", response.statusCode())
          .exception(IOException::new);
    }
    JsonNode token = HttpClients.OBJECT_MAPPER.readTree(response.body());
    String value = token.path("access_token").asText(null);
    if (StringUtil.isEmpty(value)) {
      throw log.entry("oauth2_token_missing").with("endpoint", endpoint).exception(IOException::new);
    }
    accessToken = value;
    expiresAt = token.hasNonNull("expires_in") ? requestedAt.plusSeconds(token.get("expires_in").asLong()) : null;
  }

  private static String encode(String value) {
    return URLEncoder.encode(value, StandardCharsets.UTF_8);
  }
}
