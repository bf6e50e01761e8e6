package almero.connector.palantir.foundry.v1.client.model.ontology;

import lombok.Builder;
import lombok.Data;
import lombok.extern.jackson.Jacksonized;

/**
 * Describes the metadata of the object type displayed to the user in applications.
 */
@Data
@Builder
@Jacksonized
public class DisplayMetadata {
    /**
     * Left null when the JSON omits it.
     */
    String displayName;
}
