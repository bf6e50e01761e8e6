/*
 * Immutable wrapper around a single ObjectType, filled by Jackson through the Lombok builder; a
 * missing objectType key leaves the field null.
 */
package almero.connector.palantir.foundry.v2.client.model.v2.ontology;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

import lombok.Builder;
import lombok.Value;

@Value
@Builder
@JsonDeserialize(builder = ObjectTypeFullMetadata.ObjectTypeFullMetadataBuilder.class)
public class ObjectTypeFullMetadata {
  ObjectType objectType;

  @JsonPOJOBuilder(withPrefix = "")
  public static class ObjectTypeFullMetadataBuilder {}
}
