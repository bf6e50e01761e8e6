/*
 * Immutable holder for a dataset's custom metadata, read from JSON through the Lombok builder,
 * whose methods carry no set prefix.
 */
package almero.connector.palantir.foundry.v2.client.model.v1;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

import lombok.Builder;
import lombok.Value;

import org.jetbrains.annotations.Nullable;

@Builder
@Value
@JsonDeserialize(builder = DatasetCustomMetadata.DatasetCustomMetadataBuilder.class)
public class DatasetCustomMetadata {
  /**
   * Null when the JSON omits format; DatasetSchema.getFormat passes it through.
   */
  @Nullable String format;

  @JsonPOJOBuilder(withPrefix = "", buildMethodName = "build")
  public static class DatasetCustomMetadataBuilder {}
}
