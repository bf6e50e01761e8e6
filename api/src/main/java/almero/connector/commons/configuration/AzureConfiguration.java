/*
 * Declares five string settings under connection.azure and gathers them into a form section titled
 * Azure. Each setting is built once, when the class loads, from a literal UUID, a configuration
 * key and a display label. The class holds no values and checks nothing; it only describes what
 * the form shows.
 */
package almero.connector.commons.configuration;

import java.util.UUID;

import almero.connector.config.ConfigPropertyKey;
import almero.connector.jdk.ConnectorBuilders;
import almero.connector.source.SourceSection;
import almero.connector.source.StringSourceConnectionConfigurationProperty;

/**
 * The Azure settings ({@code connection.azure.*}) the ADLS2 file system client reads: a service
 * principal (tenant, client id and secret) or an account key.
 */
public final class AzureConfiguration {

  /**
   * This constant and the next two are the three service principal fields the class comment names,
   * declared one after another.
   */
  public static final StringSourceConnectionConfigurationProperty TENANT_ID =
      ConnectorBuilders.stringConfig(UUID.fromString("b1dfa851-7083-4eb4-bd7b-847002d51365"),
          ConfigPropertyKey.of("connection.azure.tenant_id"),
          "Azure Tenant Id");

  public static final StringSourceConnectionConfigurationProperty CLIENT_ID =
      ConnectorBuilders.stringConfig(UUID.fromString("eeb5f716-fdbb-4a23-b275-e8f0e0263eea"),
          ConfigPropertyKey.of("connection.azure.client_id"),
          "Azure Client Id");

  public static final StringSourceConnectionConfigurationProperty CLIENT_SECRET =
      ConnectorBuilders.stringConfig(UUID.fromString("589ad867-b378-4990-85f8-ff6b007c3798"),
          ConfigPropertyKey.of("connection.azure.client_secret"),
          "Azure Client Secret");

  public static final StringSourceConnectionConfigurationProperty ACCOUNT_NAME =
      ConnectorBuilders.stringConfig(UUID.fromString("1d12b6d1-674b-4788-968d-a3c47cec7db5"),
          ConfigPropertyKey.of("connection.azure.account_name"),
          "Azure Account Name");

  /**
   * The account key is declared as a plain string setting, exactly like the other four.
   */
  public static final StringSourceConnectionConfigurationProperty ACCOUNT_KEY =
      ConnectorBuilders.stringConfig(UUID.fromString("df38b26f-18d1-4736-9ed2-c8d54c00a77a"),
          ConfigPropertyKey.of("connection.azure.account_key"),
          "Azure Account Key");

  /**
   * The class holds only constants and a static method, so no instance can be created.
   */
  private AzureConfiguration() {
  }

  /** The form section of the Azure settings. */
  public static SourceSection section() {
    // This method is named section, whereas the AWS class names its method awsSection, so each
    // call site must use the right name. The order of the property calls sets the order of the
    // settings in the form.
    return ConnectorBuilders.sourceSection("Azure")
        .property(TENANT_ID)
        .property(CLIENT_ID)
        .property(CLIENT_SECRET)
        .property(ACCOUNT_NAME)
        .property(ACCOUNT_KEY)
        .build();
  }
}
