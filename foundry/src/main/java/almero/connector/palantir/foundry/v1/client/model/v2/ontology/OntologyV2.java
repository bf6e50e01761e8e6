/*
 * Immutable description of an ontology by rid, apiName, display name and description, which
 * Jackson builds through the Lombok builder using the fields' own names.
 */
package almero.connector.palantir.foundry.v1.client.model.v2.ontology;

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
    public static class OntologyV2Builder {
    }

}
