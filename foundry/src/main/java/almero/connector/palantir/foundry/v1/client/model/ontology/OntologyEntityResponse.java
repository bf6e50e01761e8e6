/*
 * Holds the deserialized list of ontology entities. @Builder.Default makes objectTypes an empty
 * immutable list when the JSON omits it, because Jackson builds through the Lombok builder.
 */
package almero.connector.palantir.foundry.v1.client.model.ontology;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

import java.util.List;

import lombok.Builder;
import lombok.Data;

@JsonDeserialize(builder = OntologyEntityResponse.OntologyEntityResponseBuilder.class)
@Data
@Builder
public class OntologyEntityResponse {
  @Builder.Default List<OntologyEntity> objectTypes = List.of();

  @JsonPOJOBuilder(withPrefix = "")
  public static class OntologyEntityResponseBuilder {}
}
