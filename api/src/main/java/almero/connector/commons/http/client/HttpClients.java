package almero.connector.commons.http.client;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.net.Authenticator;
import java.net.InetSocketAddress;
import java.net.PasswordAuthentication;
import java.net.ProxySelector;
import java.net.Socket;
import java.net.http.HttpClient;
import java.security.GeneralSecurityException;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509ExtendedTrustManager;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import almero.connector.commons.api.TrustStoreConfig;
import almero.connector.commons.proxy.Proxy;

/**
 * The JDK HTTP client and the JSON mapper shared by {@link RestClient}, the OAuth2 token requests
 * and the Feign clients, so that they all apply the same TLS and proxy settings.
 */
public final class HttpClients {

  /** Reads and writes JSON bodies; the properties a model does not hold are ignored. */
  public static final ObjectMapper OBJECT_MAPPER =
      new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

  /** Accepts every server certificate, whatever its issuer or host name. */
  private static final X509ExtendedTrustManager TRUST_ALL = new X509ExtendedTrustManager() {
    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType, Socket socket) {
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType, Socket socket) {
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType, SSLEngine engine) {
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType, SSLEngine engine) {
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) {
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) {
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
      return new X509Certificate[0];
    }
  };

  private HttpClients() {
  }

  /**
   * An HTTP/1.1 client that validates the server certificates against the trust store (or not at
   * all when the validation is bypassed) and goes through the proxy, answering its basic
   * authentication challenge when the proxy has a username.
   *
   * @param trustStoreConfig null for the JVM's default trust store
   * @param proxy null for a direct connection
   * @throws RestClientConfigException when the trust store cannot be read
   */
  @NotNull
  public static HttpClient create(@Nullable TrustStoreConfig trustStoreConfig, @Nullable Proxy proxy) {
    HttpClient.Builder builder = HttpClient.newBuilder().version(HttpClient.Version.HTTP_1_1);
    if (trustStoreConfig != null) {
      builder.sslContext(sslContext(trustStoreConfig));
    }
    if (proxy != null) {
      builder.proxy(ProxySelector.of(new InetSocketAddress(proxy.getHostname(), proxy.getPort())));
      if (proxy.getUsername() != null) {
        PasswordAuthentication credentials = new PasswordAuthentication(proxy.getUsername(),
            proxy.getPassword() != null ? proxy.getPassword().toCharArray() : new char[0]);
        builder.authenticator(new Authenticator() {
          @Override
          protected PasswordAuthentication getPasswordAuthentication() {
            return getRequestorType() == RequestorType.PROXY ? credentials : null;
          }
        });
      }
    }
    return builder.build();
  }

  @NotNull
  private static SSLContext sslContext(@NotNull TrustStoreConfig trustStoreConfig) {
    try {
      TrustManager[] trustManagers;
      if (trustStoreConfig.isBypassValidation()) {
        trustManagers = new TrustManager[] {TRUST_ALL};
      } else {
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        factory.init(trustStoreConfig.loadTrustStore());
        trustManagers = factory.getTrustManagers();
      }
      SSLContext context = SSLContext.getInstance("TLS");
      context.init(null, trustManagers, null);
      return context;
    } catch (IOException | GeneralSecurityException e) {
      throw new RestClientConfigException("Unusable trust store " + trustStoreConfig.getStorePath() + ": " + e, e);
    }
  }
}
