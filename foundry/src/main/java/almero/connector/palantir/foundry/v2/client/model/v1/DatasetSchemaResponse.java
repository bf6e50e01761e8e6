/*
 * Immutable wrapper that Jackson builds around a dataset schema response body.
 */
package almero.connector.palantir.foundry.v2.client.model.v1;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

import lombok.Builder;
import lombok.Value;

import org.jetbrains.annotations.Nullable;

@Value
@Builder
@JsonDeserialize(builder = DatasetSchemaResponse.DatasetSchemaResponseBuilder.class)
public class DatasetSchemaResponse {
  /**
   * Null when the response carries no schema, so callers must check before using DatasetSchema
   * methods.
   */
  @Nullable DatasetSchema schema;

  @JsonPOJOBuilder(withPrefix = "", buildMethodName = "build")
  public static class DatasetSchemaResponseBuilder {}
}
