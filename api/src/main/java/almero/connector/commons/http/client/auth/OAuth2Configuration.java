package almero.connector.commons.http.client.auth;

import java.util.UUID;

import almero.connector.config.ConfigPropertyKey;
import almero.connector.jdk.ConnectorBuilders;
import almero.connector.source.StringSourceConnectionConfigurationProperty;

/**
 * The OAuth2 client-credentials settings ({@code connection.oauth.*}), read by
 * {@link OAuth2AuthHandler}.
 */
public final class OAuth2Configuration {

  /** The token endpoint; when set, it replaces the endpoint the connector gives by default. */
  public static final StringSourceConnectionConfigurationProperty OAUTH_ENDPOINT =
      ConnectorBuilders.stringConfig(UUID.fromString("0994e4a2-a277-4364-96be-6b54e9b9d73c"),
          ConfigPropertyKey.of("connection.oauth.endpoint"),
          "OAuth2 Endpoint");

  public static final StringSourceConnectionConfigurationProperty CLIENT_ID =
      ConnectorBuilders.stringConfig(UUID.fromString("bb54a249-af28-4c1f-83dc-5b500f03927d"),
          ConfigPropertyKey.of("connection.oauth.client_id"),
          "OAuth2 Client Id");

  public static final StringSourceConnectionConfigurationProperty CLIENT_SECRET =
      ConnectorBuilders.stringConfig(UUID.fromString("ea2cde84-663a-48f9-bb55-fb965d9bc061"),
          ConfigPropertyKey.of("connection.oauth.client_secret"),
          "OAuth2 Client Secret");

  /** The scope requested with the token; none when not set. */
  public static final StringSourceConnectionConfigurationProperty SCOPE =
      ConnectorBuilders.stringConfig(UUID.fromString("cb0de0c0-26e7-469e-9398-c5c35804389f"),
          ConfigPropertyKey.of("connection.oauth.scope"),
          "OAuth2 Scope");

  private OAuth2Configuration() {
  }
}
