/*
 * Immutable summary of one ontology, holding its rid, API name, display name and description,
 * built by Jackson through builder methods named like the JSON keys.
 */
package almero.connector.palantir.foundry.v2.client.model.v2.ontology;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

import lombok.Builder;
import lombok.Value;

@Value
@Builder
@JsonDeserialize(builder = OntologyV2.OntologyV2Builder.class)
public class OntologyV2 {
  String rid;
  String apiName;
  String displayName;
  String description;

  @JsonPOJOBuilder(withPrefix = "")
  public static class OntologyV2Builder {}
}
