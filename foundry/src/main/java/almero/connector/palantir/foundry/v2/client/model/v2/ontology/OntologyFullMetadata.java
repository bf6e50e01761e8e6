/*
 * Immutable pairing of an ontology's own description with the metadata of its object types, filled
 * by Jackson through the Lombok builder.
 */
package almero.connector.palantir.foundry.v2.client.model.v2.ontology;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

import java.util.Map;

import lombok.Builder;
import lombok.Value;

@Value
@Builder
@JsonDeserialize(builder = OntologyFullMetadata.OntologyFullMetadataBuilder.class)
public class OntologyFullMetadata {
  OntologyV2 ontology;
  /**
   * The map keys are taken straight from the keys of the JSON object.
   */
  Map<String, ObjectTypeFullMetadata> objectTypes;

  @JsonPOJOBuilder(withPrefix = "")
  public static class OntologyFullMetadataBuilder {}
}
