/*
 * Declares the five proxy settings as connection properties and groups them into one form section.
 * Their keys match the literal strings that Proxy.Builder reads, so renaming a key here without
 * changing Proxy leaves that setting unread.
 */
package almero.connector.commons.proxy;

import java.util.UUID;

import almero.connector.config.ConfigPropertyKey;
import almero.connector.jdk.ConnectorBuilders;
import almero.connector.source.SourceSection;
import almero.connector.source.StringSourceConnectionConfigurationProperty;

/**
 * The settings of the network proxy ({@code proxy.*}), read by {@link Proxy}.
 */
public final class ProxyCommonConfiguration {

  public static final StringSourceConnectionConfigurationProperty SCHEME =
      ConnectorBuilders.stringConfig(UUID.fromString("d6767f21-8e44-4f44-91bf-bf144676587b"),
          ConfigPropertyKey.of("proxy.scheme"),
          "Proxy Scheme");

  public static final StringSourceConnectionConfigurationProperty HOSTNAME =
      ConnectorBuilders.stringConfig(UUID.fromString("ee99eab4-74e7-40ea-88ce-f5e81ede8403"),
          ConfigPropertyKey.of("proxy.hostname"),
          "Proxy Hostname");

  /**
   * Declared as a string. Proxy.Builder trims it and parses it as an integer, and throws a
   * ConfigurationException when it is not a number. When it is unset, the port defaults to 443 for
   * the https scheme and 80 otherwise.
   */
  public static final StringSourceConnectionConfigurationProperty PORT =
      ConnectorBuilders.stringConfig(UUID.fromString("63827c49-87da-40b1-bfe1-3346913e3a54"),
          ConfigPropertyKey.of("proxy.port"),
          "Proxy Port");

  public static final StringSourceConnectionConfigurationProperty USERNAME =
      ConnectorBuilders.stringConfig(UUID.fromString("ec39c2d6-d2b7-4521-9fee-46125d2d8ff3"),
          ConfigPropertyKey.of("proxy.username"),
          "Proxy Username");

  public static final StringSourceConnectionConfigurationProperty PASSWORD =
      ConnectorBuilders.stringConfig(UUID.fromString("8434965b-43a3-4dc3-a230-ecd183d9245e"),
          ConfigPropertyKey.of("proxy.password"),
          "Proxy Password");

  private ProxyCommonConfiguration() {
  }

  /** The form section of the proxy settings. */
  public static SourceSection section() {
    // Only the hostname property decides whether Proxy.Builder yields a proxy at all. A blank or
    // missing hostname makes the other four settings ignored.
    return ConnectorBuilders.sourceSection("Proxy")
        .property(SCHEME)
        .property(HOSTNAME)
        .property(PORT)
        .property(USERNAME)
        .property(PASSWORD)
        .build();
  }
}
