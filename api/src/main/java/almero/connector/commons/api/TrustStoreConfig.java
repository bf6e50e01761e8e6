package almero.connector.commons.api;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.Optional;
import java.util.UUID;

import lombok.Value;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import almero.connector.ConnectionConfiguration;
import almero.connector.config.ConfigPropertyKey;
import almero.connector.jdk.ConnectorBuilders;
import almero.connector.source.SourceSection;
import almero.connector.source.StringSourceConnectionConfigurationProperty;

/**
 * The TLS settings of the connection ({@code tls.*}): skip the server's certificate validation,
 * or validate it against a trust store file.
 */
@Value
public class TrustStoreConfig {

  public static final StringSourceConnectionConfigurationProperty BYPASS_VALIDATION =
      ConnectorBuilders.stringConfig(UUID.fromString("ae762f69-1b2f-4545-b9ce-e82dcd4c524d"),
          ConfigPropertyKey.of("tls.bypass.validation"),
          "TLS Bypass Validation");

  public static final StringSourceConnectionConfigurationProperty STORE_PATH =
      ConnectorBuilders.stringConfig(UUID.fromString("9d05c082-ccaf-47b9-9ac9-14d89128cb2d"),
          ConfigPropertyKey.of("tls.truststore.path"),
          "TLS Trust Store Path");

  public static final StringSourceConnectionConfigurationProperty STORE_TYPE =
      ConnectorBuilders.stringConfig(UUID.fromString("7e5eb449-183f-47d8-8b09-6a8aadd0a7ae"),
          ConfigPropertyKey.of("tls.truststore.type"),
          "TLS Trust Store Type");

  public static final StringSourceConnectionConfigurationProperty STORE_PASSWORD =
      ConnectorBuilders.stringConfig(UUID.fromString("5b0c3e0a-2f8e-4d55-9a51-0c7e4f1d8b36"),
          ConfigPropertyKey.of("tls.truststore.password"),
          "TLS Trust Store Password");

  /** True when the server's certificate is not validated ({@code tls.bypass.validation=true}). */
  boolean bypassValidation;

  /** The trust store, or null when {@code tls.truststore.path} is not set. */
  @Nullable ImmutableKeyStoreConfig keyStoreConfig;

  /**
   * Reads the TLS settings. A missing type is the JVM's default key store type; a missing
   * password is empty.
   *
   * @return null when neither {@code tls.bypass.validation} nor {@code tls.truststore.path} is set
   */
  @Nullable
  public static TrustStoreConfig of(@NotNull ConnectionConfiguration configuration) {
    Optional<Boolean> bypass = configuration.getBooleanOptional("tls.bypass.validation");
    Optional<String> path = configuration.getStringOptional("tls.truststore.path");
    if (bypass.isEmpty() && path.isEmpty()) {
      return null;
    }
    ImmutableKeyStoreConfig store = path.map(p -> {
      ImmutableKeyStoreConfig.Builder builder = ImmutableKeyStoreConfig.builder()
          .storePath(Path.of(p))
          .storePassword(configuration.getStringOptional("tls.truststore.password").orElse(""));
      configuration.getStringOptional("tls.truststore.type").ifPresent(builder::storeType);
      return builder.build();
    }).orElse(null);
    return new TrustStoreConfig(bypass.orElse(false), store);
  }

  /** The path of the trust store, or null without one. */
  @Nullable
  public Path getStorePath() {
    return keyStoreConfig != null ? keyStoreConfig.getStorePath() : null;
  }

  /** The type of the trust store, or null without one. */
  @Nullable
  public String getStoreType() {
    return keyStoreConfig != null ? keyStoreConfig.getStoreType() : null;
  }

  /**
   * Loads the trust store file.
   *
   * @return null without a trust store
   */
  @Nullable
  public KeyStore loadTrustStore() throws IOException, GeneralSecurityException {
    if (keyStoreConfig == null) {
      return null;
    }
    KeyStore keyStore = KeyStore.getInstance(keyStoreConfig.getStoreType());
    try (InputStream in = Files.newInputStream(keyStoreConfig.getStorePath())) {
      keyStore.load(in, keyStoreConfig.getStorePassword().toCharArray());
    }
    return keyStore;
  }

  /** The form section of the TLS settings. */
  public static SourceSection section() {
    return ConnectorBuilders.sourceSection("TLS")
        .property(BYPASS_VALIDATION)
        .property(STORE_PATH)
        .property(STORE_TYPE)
        .property(STORE_PASSWORD)
        .build();
  }
}
