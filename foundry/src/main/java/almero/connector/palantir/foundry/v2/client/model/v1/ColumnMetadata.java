package almero.connector.palantir.foundry.v2.client.model.v1;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

import lombok.Builder;
import lombok.Value;

import org.jetbrains.annotations.Nullable;

/**
 * Metadata of one dataset column. Immutable, built by Jackson through the Lombok builder.
 */
@Value
@Builder
@JsonDeserialize(builder = ColumnMetadata.ColumnMetadataBuilder.class)
public class ColumnMetadata {
  /**
   * Null when the JSON omits it.
   */
  @Nullable String description;

  @JsonPOJOBuilder(withPrefix = "", buildMethodName = "build")
  public static class ColumnMetadataBuilder {}
}
