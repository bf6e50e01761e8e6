package almero.connector.commons.configuration;

import java.util.UUID;

import almero.connector.config.ConfigPropertyKey;
import almero.connector.jdk.ConnectorBuilders;
import almero.connector.source.SourceSection;
import almero.connector.source.StringSourceConnectionConfigurationProperty;

/**
 * The Google Cloud settings ({@code connection.google_cloud.*}) the GS file system client reads.
 */
public final class GcpConfiguration {

  /** An inline JSON key, or a {@code file:} URI of a JSON key file. */
  public static final StringSourceConnectionConfigurationProperty JSON_KEY =
      ConnectorBuilders.stringConfig(UUID.fromString("c61d8976-bdf8-4ec6-b482-4d71a04e5cfc"),
          ConfigPropertyKey.of("connection.google_cloud.json_key"),
          "Google Cloud JSON Key");

  public static final StringSourceConnectionConfigurationProperty PROJECT_ID =
      ConnectorBuilders.stringConfig(UUID.fromString("9174bfdb-9b03-4179-a75d-1d7abe270dad"),
          ConfigPropertyKey.of("connection.google_cloud.project_id"),
          "Google Cloud Project Id");

  private GcpConfiguration() {
  }

  /** The form section of the Google Cloud settings. */
  public static SourceSection section() {
    return ConnectorBuilders.sourceSection("Google Cloud")
        .property(JSON_KEY)
        .property(PROJECT_ID)
        .build();
  }
}
