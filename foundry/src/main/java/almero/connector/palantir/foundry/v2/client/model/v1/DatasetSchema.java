/*
 * Immutable dataset schema read from JSON through its builder, with two accessors that tolerate
 * null fields.
 */
package almero.connector.palantir.foundry.v2.client.model.v1;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.stream.Stream;

import lombok.Builder;
import lombok.Value;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@Value
@Builder
@JsonDeserialize(builder = DatasetSchema.DatasetSchemaBuilder.class)
public class DatasetSchema {
  @JsonProperty("fieldSchemaList") @Nullable List<FieldSchema> fieldSchemas;
  @Nullable DatasetCustomMetadata customMetadata;

  /**
   * Stream.ofNullable turns a null list into an empty stream, so callers need no null check; a
   * list of three schemas yields three elements.
   */
  public @NotNull Stream<FieldSchema> getFields() {
    return Stream.ofNullable(getFieldSchemas()).flatMap(Collection::stream);
  }

  /**
   * Gives null both when customMetadata is absent and when it has no format.
   */
  public @Nullable String getFormat() {
    return Optional.ofNullable(getCustomMetadata())
        .map(DatasetCustomMetadata::getFormat)
        .orElse(null);
  }

  @JsonPOJOBuilder(withPrefix = "", buildMethodName = "build")
  public static class DatasetSchemaBuilder {}
}
