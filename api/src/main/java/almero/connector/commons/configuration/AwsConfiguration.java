/*
 * Declares five string settings under connection.aws and gathers them into a form section titled
 * AWS. Each setting is built once, when the class loads, from a literal UUID, a configuration key
 * and a display label. Nothing here reads or checks a value; the class only describes the settings
 * for the form.
 */
package almero.connector.commons.configuration;

import java.util.UUID;

import almero.connector.config.ConfigPropertyKey;
import almero.connector.jdk.ConnectorBuilders;
import almero.connector.source.SourceSection;
import almero.connector.source.StringSourceConnectionConfigurationProperty;

/**
 * The AWS settings ({@code connection.aws.*}) the S3 file system client reads.
 */
public final class AwsConfiguration {

  /**
   * Because every UUID is a literal, each setting has the same identifier on every run; editing
   * one gives that setting a new identifier.
   */
  public static final StringSourceConnectionConfigurationProperty PROFILE =
      ConnectorBuilders.stringConfig(UUID.fromString("36b5410b-873c-44df-843a-9a768ead1505"),
          ConfigPropertyKey.of("connection.aws.profile"),
          "AWS Profile");

  public static final StringSourceConnectionConfigurationProperty ACCESS_KEY_ID =
      ConnectorBuilders.stringConfig(UUID.fromString("b2eb0adc-0d14-47d7-8937-1d68fe21820e"),
          ConfigPropertyKey.of("connection.aws.access_key_id"),
          "AWS Access Key Id");

  public static final StringSourceConnectionConfigurationProperty SECRET_ACCESS_KEY =
      ConnectorBuilders.stringConfig(UUID.fromString("f8a58584-1335-4040-aaf2-cf01ddfa10e8"),
          ConfigPropertyKey.of("connection.aws.secret_access_key"),
          "AWS Secret Access Key");

  public static final StringSourceConnectionConfigurationProperty REGION =
      ConnectorBuilders.stringConfig(UUID.fromString("3fba652d-4fa8-4ecc-9a88-b91cc33008f0"),
          ConfigPropertyKey.of("connection.aws.region"),
          "AWS Region");

  public static final StringSourceConnectionConfigurationProperty URL =
      ConnectorBuilders.stringConfig(UUID.fromString("b71c58c5-ebad-446c-89b1-e08294a847f7"),
          ConfigPropertyKey.of("connection.aws.url"),
          "AWS URL");

  /**
   * The class holds only constants and a static method, so no instance can be created.
   */
  private AwsConfiguration() {
  }

  /** The form section of the AWS settings. */
  public static SourceSection awsSection() {
    // The section lists the settings in the order of these calls, from profile to URL; a constant
    // left out here does not appear in the section.
    return ConnectorBuilders.sourceSection("AWS")
        .property(PROFILE)
        .property(ACCESS_KEY_ID)
        .property(SECRET_ACCESS_KEY)
        .property(REGION)
        .property(URL)
        .build();
  }
}
