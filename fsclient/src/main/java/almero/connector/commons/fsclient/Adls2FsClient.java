/*
 * Lists and reads ADLS Gen2 files through the Azure Data Lake SDK. listFiles and inputStream first
 * check that the URL is an Adls2FsUrl, then get a DataLakeServiceClient for its host and address
 * the URL's container and path. Service clients are built lazily and cached per host in clientMap.
 * Each build can route traffic through the configured proxy and attaches a credential: service
 * principal first, then account key.
 */
package almero.connector.commons.fsclient;

import com.azure.core.http.HttpClient;
import com.azure.core.http.ProxyOptions;
import com.azure.core.util.HttpClientOptions;
import com.azure.identity.ClientSecretCredentialBuilder;
import com.azure.storage.common.StorageSharedKeyCredential;
import com.azure.storage.file.datalake.DataLakeServiceClient;
import com.azure.storage.file.datalake.DataLakeServiceClientBuilder;
import com.azure.storage.file.datalake.models.ListPathsOptions;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Stream;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import almero.connector.commons.log.SimpleLogger;
import almero.connector.commons.log.TracingContext;

/** FsClient implementation for ADLS2. */
public final class Adls2FsClient extends FsClient {

  private static final SimpleLogger log = SimpleLogger.of(Adls2FsClient.class);

  /**
   * Keyed by URL host and filled only by client(), so each later call for the same host reuses the
   * first client built and its proxy and credential.
   */
  private final Map<String, DataLakeServiceClient> clientMap = new HashMap<>();

  @NotNull private final Adls2Config config;

  private Adls2FsClient(@NotNull Adls2Config config) {
    this.config = Objects.requireNonNull(config);
  }

  /** Returns the FsClient for the ADLS2 filesystem. */
  public static Adls2FsClient create(@NotNull Adls2Config config) {
    return new Adls2FsClient(config);
  }

  @Override
  public void close() {}

  @Override
  public Stream<FsPath> listFiles(TracingContext ctx, FsUrl url) {
    log.entry("fs_client_adls2_list_files").context(ctx).with("url", url).debug();

    Adls2FsUrl azUrl = checkUrl(ctx, url);
    var client = client(ctx, azUrl);
    var prefix = azUrl.path();
    // The listing is recursive under the prefix. Each item name goes through FsPath.of and is then
    // relativized against the prefix.
    return client.getFileSystemClient(azUrl.container())
        .listPaths(new ListPathsOptions().setPath(prefix.toString()).setRecursive(true), null)
        .stream()
        .map(item -> prefix.relativize(FsPath.of(item.getName())));
  }

  @Override
  public InputStream inputStream(TracingContext ctx, FsUrl url) {
    log.entry("fs_client_adls2_input_stream").context(ctx).with("url", url).debug();

    Adls2FsUrl azUrl = checkUrl(ctx, url);
    var client = client(ctx, azUrl);
    var fileClient =
        client.getFileSystemClient(azUrl.container()).getFileClient(azUrl.path().toString());
    // A missing file gives null instead of an exception, so callers must check the result.
    if (!fileClient.exists()) {
      return null;
    }

    return fileClient.openInputStream().getInputStream();
  }

  private DataLakeServiceClient client(TracingContext ctx, Adls2FsUrl url) {
    var host = url.host();
    return clientMap.computeIfAbsent(
        host,
        k -> {
          var builder = new DataLakeServiceClientBuilder().endpoint("https://" + host);
          HttpClient httpClient = null;
          // With no proxy, httpOptions is null and neither the service builder nor the credential
          // gets an HTTP client, so both use the SDK default.
          var httpOptions = httpClientOptions(ctx);
          if (httpOptions != null) {
            httpClient = HttpClient.createDefault(httpOptions);
            builder.httpClient(httpClient);
          }
          // The proxied httpClient is also passed here, so the client-secret credential's token
          // requests use the same proxy.
          addCredential(ctx, builder, httpClient);
          return builder.buildClient();
        });
  }

  private HttpClientOptions httpClientOptions(TracingContext ctx) {
    var proxy = config.getProxy();
    if (proxy == null) {
      return null;
    }

    try {
      var port = proxy.getPort();
      // The scheme is upper-cased and matched to the enum name, so "socks5" becomes SOCKS5 and a
      // null scheme becomes HTTP. An unknown name makes valueOf throw IllegalArgumentException,
      // which the catch below does not handle.
      var scheme =
          Optional.ofNullable(proxy.getScheme())
              .map(s -> ProxyOptions.Type.valueOf(s.toUpperCase(Locale.ROOT)))
              .orElse(ProxyOptions.Type.HTTP);
      // The proxy host is resolved once, when the client for a host is built; resolution failure
      // becomes an FsClientException.
      var inetAddr = InetAddress.getByName(proxy.getHostname());
      var pAddress = new InetSocketAddress(inetAddr, port);
      var proxyOptions = new ProxyOptions(scheme, pAddress);

      var proxyUser = proxy.getUsername();
      var proxyPass = proxy.getPassword();
      // Proxy credentials are set only when both username and password are present; either one
      // alone is ignored.
      if (proxyUser != null && proxyPass != null) {
        proxyOptions.setCredentials(proxyUser, proxyPass);
      }
      return new HttpClientOptions().setProxyOptions(proxyOptions);
    } catch (UnknownHostException e) {
      throw log.entry("fs_client_adls2_client_proxy_unknown_host")
          .context(ctx)
          .exception(e, FsClientException::new);
    }
  }

  private void addCredential(
      TracingContext ctx,
      @NotNull DataLakeServiceClientBuilder builder,
      @Nullable HttpClient httpClient) {
    var tenantId = config.getTenantId();
    var clientId = config.getClientId();
    var clientSecret = config.getClientSecret();

    // All three service-principal fields are needed. If even one is missing, the code falls back
    // to the shared account key.
    if (tenantId != null && clientId != null && clientSecret != null) {
      var credBuilder =
          new ClientSecretCredentialBuilder()
              .tenantId(tenantId)
              .clientId(clientId)
              .clientSecret(clientSecret);
      if (httpClient != null) {
        credBuilder.httpClient(httpClient);
      }
      builder.credential(credBuilder.build());
    } else {

      var accountName = config.getAccountName();
      var accountKey = config.getAccountKey();

      // With neither a complete service principal nor both account fields, building fails and
      // nothing is cached for the host.
      if (accountName == null || accountKey == null) {
        throw log.entry("fs_client_adls2_no_credentials")
            .context(ctx)
            .exception(FsClientException::new);
      }

      builder.credential(new StorageSharedKeyCredential(accountName, accountKey));
    }
  }

  private static Adls2FsUrl checkUrl(TracingContext ctx, FsUrl url) {
    if (!(url instanceof Adls2FsUrl)) {
      throw log.entry("fs_client_adls2_unsupported_url")
          .context(ctx)
          .with("url", url)
          .with("class", url.getClass().getName())
          .exception(IllegalArgumentException::new);
    }

    return (Adls2FsUrl) url;
  }
}
