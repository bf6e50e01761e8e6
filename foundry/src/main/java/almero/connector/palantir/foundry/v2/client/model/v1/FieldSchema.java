/*
 * Immutable description of one column in a dataset schema, read from JSON through the Lombok
 * builder.
 */
package almero.connector.palantir.foundry.v2.client.model.v1;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

import lombok.Builder;
import lombok.Value;

import org.jetbrains.annotations.Nullable;

@Value
@Builder
@JsonDeserialize(builder = FieldSchema.FieldSchemaBuilder.class)
public class FieldSchema {
  @Nullable String type;
  @Nullable String name;
  /**
   * Boxed Boolean, so it has three states: true, false, or null when the JSON gives no value.
   */
  @Nullable Boolean nullable;
  @Nullable FieldSchemaArraySubtype arraySubtype;

  @JsonPOJOBuilder(withPrefix = "", buildMethodName = "build")
  public static class FieldSchemaBuilder {}
}
