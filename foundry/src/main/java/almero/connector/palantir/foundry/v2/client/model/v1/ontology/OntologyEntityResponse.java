/*
 * Immutable response read from JSON, holding the returned ontology entries in the field
 * objectTypes.
 */
package almero.connector.palantir.foundry.v2.client.model.v1.ontology;

import java.util.List;

import lombok.Builder;
import lombok.Value;
import lombok.extern.jackson.Jacksonized;

@Value
@Builder
@Jacksonized
public class OntologyEntityResponse {

    public List<OntologyEntity> objectTypes;

}
