package almero.connector.commons.fsclient;

import java.util.EnumSet;

import lombok.Builder;
import lombok.Value;

import org.jetbrains.annotations.Nullable;

import almero.connector.ConnectionConfiguration;
import almero.connector.commons.log.SimpleLogger;
import almero.connector.commons.log.TracingContext;

/** Configuration for a {@link CompositeFsClient}. */
@Value
@Builder
public class CompositeConfig {
  private static final SimpleLogger log = SimpleLogger.of(CompositeConfig.class);

  /**
   * Decides which sub-configs are parsed. Those for filesystems not in this set stay null, and
   * FILE needs none.
   */
  EnumSet<FsName> enabledFs;
  @Nullable S3Config s3Config;
  @Nullable GsConfig gsConfig;
  @Nullable Adls2Config adls2Config;

  /**
   * Returns the <code>CompositeConfig</code> parsed from a connection configuration.
   *
   * @param ctx the tracing context.
   * @param configuration the connection configuration.
   * @param enabledFs the set of FsName that are handled.
   * @return the composite configuration.
   */
  public static CompositeConfig parse(
      TracingContext ctx, ConnectionConfiguration configuration, EnumSet<FsName> enabledFs) {
    log.entry("fs_client_composite_config_parse").context(ctx).with("enabled_fs", enabledFs).debug();

    var builder = builder();
    builder.enabledFs(enabledFs);

    if (enabledFs.contains(FsName.S3)) {
      builder.s3Config(S3Config.parse(ctx, configuration));
    }
    if (enabledFs.contains(FsName.GS)) {
      builder.gsConfig(GsConfig.parse(ctx, configuration));
    }
    if (enabledFs.contains(FsName.ADLS2)) {
      builder.adls2Config(Adls2Config.parse(ctx, configuration));
    }
    return builder.build();
  }
}
