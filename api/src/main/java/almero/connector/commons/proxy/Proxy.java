package almero.connector.commons.proxy;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.ToString;
import lombok.Value;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import almero.connector.ConnectionConfiguration;
import almero.connector.commons.ConfigurationException;

/**
 * The network proxy of the connection, read from the {@code proxy.*} settings.
 */
@Value
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class Proxy {
  /** The scheme (e.g. {@code http}, {@code https}, {@code socks5}); null when not set. */
  @Nullable String scheme;
  @NotNull String hostname;
  /** The port; 443 for the {@code https} scheme and 80 otherwise when not set. */
  int port;
  @Nullable String username;
  @ToString.Exclude
  @Nullable String password;

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Reads the proxy from a connection's settings.
   */
  public static final class Builder {
    private ConnectionConfiguration configuration;

    private Builder() {
    }

    public Builder configuration(ConnectionConfiguration configuration) {
      this.configuration = configuration;
      return this;
    }

    /**
     * The proxy, or null when {@code proxy.hostname} is not set.
     *
     * @throws ConfigurationException when {@code proxy.port} is not a number
     */
    @Nullable
    public Proxy build() {
      String hostname = configuration.getStringOptional("proxy.hostname").orElse(null);
      if (hostname == null || hostname.isBlank()) {
        return null;
      }
      String scheme = configuration.getStringOptional("proxy.scheme").orElse(null);
      String port = configuration.getStringOptional("proxy.port").orElse(null);
      int portNumber;
      try {
        portNumber = port != null ? Integer.parseInt(port.trim()) : "https".equalsIgnoreCase(scheme) ? 443 : 80;
      } catch (NumberFormatException e) {
        throw new ConfigurationException("proxy.port", "Invalid proxy port: " + port, e);
      }
      return new Proxy(scheme, hostname,
          portNumber,
          configuration.getStringOptional("proxy.username").orElse(null),
          configuration.getStringOptional("proxy.password").orElse(null));
    }
  }
}
