/*
 * Reads the Azure Data Lake Storage Gen2 connection settings into an immutable value. The settings
 * are the service-principal fields, the account name and key, and a proxy. parse copies each
 * "connection.azure.*" key that is present; a missing key leaves its field null. Adls2FsClient
 * later chooses the credential from these fields.
 */
package almero.connector.commons.fsclient;

import lombok.Builder;
import lombok.Value;

import org.jetbrains.annotations.Nullable;

import almero.connector.ConnectionConfiguration;
import almero.connector.commons.log.SimpleLogger;
import almero.connector.commons.log.TracingContext;
import almero.connector.commons.proxy.Proxy;

@Value
@Builder
public class Adls2Config {
  private static final SimpleLogger log = SimpleLogger.of(Adls2Config.class);

  @Nullable String tenantId;
  @Nullable String clientId;
  @Nullable String clientSecret;
  @Nullable String accountName;
  @Nullable String accountKey;
  @Nullable Proxy proxy;

  public static Adls2Config parse(
      TracingContext ctx, ConnectionConfiguration configuration) {
    log.entry("fs_client_adls2_config_parse").context(ctx).debug();
    return Adls2Config.builder()
        .tenantId(
            configuration.getStringOptional("connection.azure.tenant_id").orElse(null))
        .clientId(
            configuration.getStringOptional("connection.azure.client_id").orElse(null))
        .clientSecret(
            configuration.getStringOptional("connection.azure.client_secret").orElse(null))
        .accountName(
            configuration.getStringOptional("connection.azure.account_name").orElse(null))
        .accountKey(
            configuration.getStringOptional("connection.azure.account_key").orElse(null))
        .proxy(Proxy.builder().configuration(configuration).build())
        .build();
  }
}
