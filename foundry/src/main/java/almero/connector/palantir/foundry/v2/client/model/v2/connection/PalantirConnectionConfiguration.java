/*
 * Immutable value carrying connection settings, all nullable so the JSON may omit any of them.
 * Jackson deserializes it through the Lombok builder, setting only the keys that are present and
 * leaving the rest null.
 */
package almero.connector.palantir.foundry.v2.client.model.v2.connection;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

import java.util.List;

import lombok.Builder;
import lombok.Value;

import org.jetbrains.annotations.Nullable;

@Value
@Builder
@JsonDeserialize(builder = PalantirConnectionConfiguration.PalantirConnectionConfigurationBuilder.class)
public class PalantirConnectionConfiguration {

  @Nullable private String type;
  @Nullable private String url;
  @Nullable private String driverClass;
  @Nullable private String accountIdentifier;
  @Nullable private String database;
  @Nullable private String schema;
  @Nullable private String warehouse;
  @Nullable private String hostName;
  @Nullable private String httpPath;
  @Nullable private String bucketUrl;
  @Nullable private String region;
  /**
   * Each element is read through RestDomain's own builder; the field is null, not an empty list,
   * when the key is absent.
   */
  @Nullable private List<RestDomain> domains;

  @JsonPOJOBuilder(withPrefix = "", buildMethodName = "build")
  public static class PalantirConnectionConfigurationBuilder {
  }
}
