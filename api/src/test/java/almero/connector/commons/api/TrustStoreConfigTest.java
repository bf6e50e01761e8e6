/*
 * Tests key store settings, then the TLS trust the connector builds from connection settings. One
 * test runs an HTTPS server on the loopback interface with a newly generated self-signed key. The
 * same PKCS12 file acts as the server's key store and as the client's trust store. The client must
 * succeed when that file is configured as the trust store, or when validation is bypassed, and
 * must fail when neither setting is given.
 */
package almero.connector.commons.api;

import static org.junit.jupiter.api.Assertions.*;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import almero.connector.commons.http.client.RestClient;
import almero.connector.commons.http.client.RestException;
import almero.connector.commons.log.TracingContext;
import almero.connector.jdk.PropertyValueMap;

/** API-1: key store settings, and the TLS trust store the connector builds from its settings. */
class TrustStoreConfigTest {

  @Test
  void builderDefaultsWithAndCopyOf() {
    // Only path and password are set, so the store type falls back to the JVM default and the key
    // password falls back to the store password.
    ImmutableKeyStoreConfig config = ImmutableKeyStoreConfig.builder()
        .storePath(Path.of("/tmp/a.p12")).storePassword("secret").build();
    assertEquals(KeyStore.getDefaultType(), config.getStoreType());
    assertEquals("secret", config.getKeyPassword());

    // The with methods return a new instance, which is why the original config still has its first
    // key password afterwards.
    ImmutableKeyStoreConfig jks = config.withStoreType("JKS").withKeyPassword("key");
    assertEquals("JKS", jks.getStoreType());
    assertEquals("key", jks.getKeyPassword());
    assertEquals("secret", config.getKeyPassword());
    // An unknown store type is rejected when it is set through withStoreType, not later when the
    // store is opened.
    assertThrows(IllegalStateException.class, () -> config.withStoreType("no-such-type"));

    // This implementation supplies only the path and the password, so copyOf must fill in the same
    // defaults as the builder.
    KeyStoreConfig plain = new KeyStoreConfig() {
      @Override
      public Path getStorePath() {
        return Path.of("/tmp/b.p12");
      }

      @Override
      public String getStorePassword() {
        return "pw";
      }
    };
    ImmutableKeyStoreConfig copy = ImmutableKeyStoreConfig.copyOf(plain);
    assertEquals(ImmutableKeyStoreConfig.builder().storePath(Path.of("/tmp/b.p12")).storePassword("pw")
        .storeType(KeyStore.getDefaultType()).keyPassword("pw").build(), copy);
    // Copying an instance that is already immutable gives back that same instance, not a new copy.
    assertSame(copy, ImmutableKeyStoreConfig.copyOf(copy));
  }

  /** A server whose self-signed certificate is trusted through the settings, or not at all. */
  @Test
  void trustStoreFromSettings(@TempDir Path dir) throws Exception {
    Path file = dir.resolve("server.p12");
    Process keytool = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "keytool").toString(),
        "-genkeypair", "-keystore", file.toString(), "-storetype", "PKCS12", "-storepass", "changeit",
        "-alias", "server", "-keyalg", "EC", "-dname", "CN=localhost", "-ext", "SAN=ip:127.0.0.1", "-validity", "2")
        .inheritIO().start();
    assertEquals(0, keytool.waitFor());
    KeyStore keys = KeyStore.getInstance("PKCS12");
    try (InputStream in = Files.newInputStream(file)) {
      keys.load(in, "changeit".toCharArray());
    }
    KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
    kmf.init(keys, "changeit".toCharArray());
    SSLContext ssl = SSLContext.getInstance("TLS");
    // Null trust managers are passed because the server only presents its own key and never checks
    // a client certificate.
    ssl.init(kmf.getKeyManagers(), null, null);
    // Port 0 lets the system pick a free port, which is read back from the server address to build
    // the URL.
    HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.setHttpsConfigurator(new HttpsConfigurator(ssl));
    server.createContext("/", exchange -> {
      // The declared length of 2 matches the two bytes of "ok".
      exchange.sendResponseHeaders(200, 2);
      exchange.getResponseBody().write("ok".getBytes(StandardCharsets.UTF_8));
      exchange.close();
    });
    server.start();
    try {
      String url = "https://127.0.0.1:" + server.getAddress().getPort();
      // Trust comes from the generated file, so the self-signed certificate is accepted.
      assertEquals("ok", get(PropertyValueMap.create().put("connection.url", url)
          .put("tls.truststore.path", file.toString())
          .put("tls.truststore.type", "PKCS12")
          .put("tls.truststore.password", "changeit")));
      // Bypassing validation accepts the certificate with no trust store at all.
      assertEquals("ok", get(PropertyValueMap.create().put("connection.url", url)
          .put("tls.bypass.validation", "true")));
      // With no trust settings the self-signed certificate is refused, and the failure surfaces as
      // RestException.
      assertThrows(RestException.class, () -> get(PropertyValueMap.create().put("connection.url", url)));
    } finally {
      // The server is stopped in finally, so a failing assertion does not leave it running.
      server.stop(0);
    }
  }

  /**
   * The same settings provide both the URL and the trust store, and the body of "/" is returned as
   * a String.
   */
  private static String get(PropertyValueMap settings) {
    TracingContext ctx = TracingContext.inventory("tls");
    return RestClient.builder(ctx, "tls").configuration(settings).trustStoreConfig(TrustStoreConfig.of(settings))
        .build().get(ctx, "/", String.class);
  }

  @Test
  void noTrustStoreSettings() {
    // A store type on its own is not enough: without a path there is no trust store config.
    assertNull(TrustStoreConfig.of(PropertyValueMap.create().put("tls.truststore.type", "JKS")));
    // The bypass flag alone still yields a config, but one with no store path.
    TrustStoreConfig bypass = TrustStoreConfig.of(PropertyValueMap.create().put("tls.bypass.validation", "true"));
    assertTrue(bypass.isBypassValidation());
    assertNull(bypass.getStorePath());
  }
}
