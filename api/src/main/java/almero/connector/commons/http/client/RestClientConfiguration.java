package almero.connector.commons.http.client;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.UUID;

import org.jetbrains.annotations.NotNull;

import almero.connector.ConnectionConfiguration;
import almero.connector.config.ConfigPropertyKey;
import almero.connector.jdk.ConnectorBuilders;
import almero.connector.source.StringSourceConnectionConfigurationProperty;

/**
 * The settings of the HTTP API a client talks to.
 */
public final class RestClientConfiguration {

  /** The base URL of the API ({@code connection.url}). */
  public static final StringSourceConnectionConfigurationProperty API_ENDPOINT =
      ConnectorBuilders.stringConfig(UUID.fromString("37629bba-3d81-4bde-8e74-c791336dc617"),
          ConfigPropertyKey.of("connection.url"),
          "URL");

  private RestClientConfiguration() {
  }

  /**
   * The base URL of the API, without its trailing slashes, so that request paths starting with
   * {@code /} can be appended to it.
   *
   * @throws RestClientConfigException when the setting is missing or is not an absolute URL
   */
  @NotNull
  public static String baseUrl(@NotNull ConnectionConfiguration configuration) {
    String key = API_ENDPOINT.getKey().getKey();
    String url = configuration.getStringOptional(key)
        .orElseThrow(() -> new RestClientConfigException("Missing setting " + key));
    try {
      URI uri = new URI(url);
      if (!uri.isAbsolute() || uri.getHost() == null) {
        throw new RestClientConfigException("Not an absolute URL in " + key + ": " + url);
      }
    } catch (URISyntaxException e) {
      throw new RestClientConfigException("Invalid URL in " + key + ": " + url, e);
    }
    return url.replaceAll("/+$", "");
  }
}
