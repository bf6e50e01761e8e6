/*
 * Routes file listing and stream opening to one per-filesystem client, chosen by the filesystem
 * name of each URL, and closes all of those clients together. The factory builds a client only for
 * each enabled filesystem, and an enabled S3, GS or ADLS2 filesystem without its config stops
 * creation with IllegalArgumentException. The client map is filled only in the constructor and is
 * only read afterwards.
 */
package almero.connector.commons.fsclient;

import java.io.InputStream;
import java.util.EnumMap;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Stream;

import org.jetbrains.annotations.NotNull;

import almero.connector.commons.log.SimpleLogger;
import almero.connector.commons.log.TracingContext;

/**
 * FsClient implementation handling multiple filesystems.
 *
 * <p>Calls to the <code>listFiles</code> and <code>inputStream</code> methods are delegated to the
 * FsClient of the url filesystem; <code>close</code> closes every delegated FsClient.
 */
public class CompositeFsClient extends FsClient {
  private static final SimpleLogger log = SimpleLogger.of(CompositeFsClient.class);
  /**
   * EnumMap iterates keys in the enum's declaration order, so close visits clients in that order;
   * putAll copies the entries, so later changes to the caller's map do not reach this client.
   */
  private final EnumMap<FsName, FsClient> clientMap = new EnumMap<>(FsName.class);

  /**
   * Creates a <code>CompositeFsClient</code> from a fsname -> fsclient map.
   *
   * @param clientMap the mapping between fs name and client.
   */
  public CompositeFsClient(Map<FsName, FsClient> clientMap) {
    this.clientMap.putAll(clientMap);
  }

  /**
   * Creates a <code>CompositeFsClient</code> from a config.
   *
   * @param config the config.
   * @return the composite fs client.
   */
  public static CompositeFsClient create(CompositeConfig config) {
    EnumMap<FsName, FsClient> clients = new EnumMap<>(FsName.class);

    var enabledFs = config.getEnabledFs();
    // FILE needs no config; for example, with FILE and S3 enabled but a null S3 config, the FILE
    // client is built and then the S3 check throws.
    if (enabledFs.contains(FsName.FILE)) {
      clients.put(FsName.FILE, new FileFsClient());
    }
    if (enabledFs.contains(FsName.S3)) {
      var s3Config = config.getS3Config();
      if (s3Config == null) {
        throw log.entry("fs_client_composite_create_no_s3_config_failure")
            .with("enabled_fs", enabledFs)
            .exception(IllegalArgumentException::new);
      }

      clients.put(FsName.S3, S3FsClient.create(s3Config));
    }
    if (enabledFs.contains(FsName.GS)) {
      var gsConfig = config.getGsConfig();
      if (gsConfig == null) {
        throw log.entry("fs_client_composite_create_no_gs_config_failure")
            .with("enabled_fs", enabledFs)
            .exception(IllegalArgumentException::new);
      }

      clients.put(FsName.GS, GsFsClient.create(gsConfig));
    }
    if (enabledFs.contains(FsName.ADLS2)) {
      var adls2Config = config.getAdls2Config();
      if (adls2Config == null) {
        throw log.entry("fs_client_composite_create_no_adls2_config_failure")
            .with("enabled_fs", enabledFs)
            .exception(IllegalArgumentException::new);
      }

      clients.put(FsName.ADLS2, Adls2FsClient.create(adls2Config));
    }
    return new CompositeFsClient(Objects.requireNonNull(clients));
  }

  @Override
  public Stream<FsPath> listFiles(TracingContext ctx, FsUrl url) {
    return fsClient(ctx, url).listFiles(ctx, url);
  }

  @Override
  public InputStream inputStream(TracingContext ctx, FsUrl url) {
    return fsClient(ctx, url).inputStream(ctx, url);
  }

  @NotNull
  private FsClient fsClient(TracingContext ctx, FsUrl url) {
    // A URL whose filesystem was not enabled finds no entry here, for example a GS URL on a client
    // built with only FILE and S3, and fails instead of returning null.
    var client = clientMap.get(url.fsName());
    if (client == null) {
      throw log.entry("fs_client_composite_no_client_for_fsname_failure")
          .context(ctx)
          .with("fs_name", url.fsName())
          .with("url", url)
          .exception(IllegalArgumentException::new);
    }
    return client;
  }

  @Override
  public void close() {
    for (var entry : clientMap.entrySet()) {
      // A RuntimeException from one client is logged with its filesystem name and not rethrown, so
      // the loop still closes the remaining clients.
      try {
        entry.getValue().close();
      } catch (RuntimeException e) {
        log.entry("fs_client_composite_close_client_failure").with("fs_name", entry.getKey()).error(e);
      }
    }
  }
}
