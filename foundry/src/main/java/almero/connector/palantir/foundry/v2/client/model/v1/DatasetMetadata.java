/*
 * Immutable, Jackson-deserialized dataset metadata that keeps only the per-column metadata map.
 */
package almero.connector.palantir.foundry.v2.client.model.v1;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

import java.util.Map;

import lombok.Builder;
import lombok.Value;

import org.jetbrains.annotations.Nullable;

@Value
@Builder
@JsonDeserialize(builder = DatasetMetadata.DatasetMetadataBuilder.class)
public class DatasetMetadata {

  /**
   * Filled from the JSON key foundryColumnMetadata, keyed by string; null when that key is absent.
   */
  @JsonProperty("foundryColumnMetadata")
  @Nullable
  Map<String, ColumnMetadata> columnMetadata;

  @JsonPOJOBuilder(withPrefix = "", buildMethodName = "build")
  public static class DatasetMetadataBuilder {}
}
