/*
 * Reads a bearer token from the connection's settings and supplies it as the Authorization header
 * value. The factory yields a handler only when the setting holds a non-empty string, so a caller
 * can fall back to another scheme on null. The handler ignores the HTTP client it is given and
 * always returns the same header.
 */
package almero.connector.commons.http.client.auth;

import java.net.http.HttpClient;
import java.util.UUID;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.ToString;
import lombok.Value;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import almero.connector.ConnectionConfiguration;
import almero.connector.commons.util.StringUtil;
import almero.connector.config.ConfigPropertyKey;
import almero.connector.jdk.ConnectorBuilders;
import almero.connector.source.StringSourceConnectionConfigurationProperty;

/**
 * Sends the token of the {@code connection.token} setting as a bearer.
 */
@Value
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class SimpleBearerAuthHandler implements AuthHandler {

  public static final StringSourceConnectionConfigurationProperty TOKEN =
      ConnectorBuilders.stringConfig(UUID.fromString("8911c175-0501-478e-9ba6-1687c000bf68"),
          ConfigPropertyKey.of("connection.token"),
          "Token");

  /**
   * Left out of the Lombok-generated toString so that printing the handler does not print the
   * token.
   */
  @ToString.Exclude
  @NotNull String token;

  /**
   * The handler of the configured token.
   *
   * @return null when {@code connection.token} is not set or empty
   */
  @Nullable
  public static SimpleBearerAuthHandler of(@NotNull ConnectionConfiguration configuration) {
    // The setting is looked up by the property's raw key string, and an empty value is turned into
    // null just like an absent one.
    return configuration.getStringOptional(TOKEN.getKey().getKey())
        .filter(StringUtil::nonEmpty)
        .map(SimpleBearerAuthHandler::new)
        .orElse(null);
  }

  @NotNull
  @Override
  public String authorization(@NotNull HttpClient client) {
    // A token abc gives the header value "Bearer abc", with exactly one space.
    return "Bearer " + token;
  }
}
