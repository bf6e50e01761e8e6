/*
 * Builds Proxy from connection settings. Without a hostname there is no proxy, even when other
 * settings are present. The port defaults to the one for the scheme, and a port that is not a
 * number fails.
 */
package almero.connector.commons.proxy;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Map;

import org.junit.jupiter.api.Test;

import almero.connector.MapConnectionConfiguration;
import almero.connector.commons.ConfigurationException;

class ProxyTest {

  private static Proxy proxy(Map<String, String> settings) {
    return Proxy.builder().configuration(new MapConnectionConfiguration("n", "c", settings)).build();
  }

  @Test
  void noProxyWithoutHostname() {
    assertNull(proxy(Map.of("proxy.port", "3128", "proxy.username", "u")));
  }

  @Test
  void portDefaultsToTheSchemeAndMustBeANumber() {
    Proxy proxy = proxy(Map.of("proxy.hostname", "px", "proxy.scheme", "https"));
    // Scheme https with no port gives 443.
    assertEquals(443, proxy.getPort());
    // A non-numeric port throws ConfigurationException at build time.
    assertThrows(ConfigurationException.class, () -> proxy(Map.of("proxy.hostname", "px", "proxy.port", "x")));
  }
}
