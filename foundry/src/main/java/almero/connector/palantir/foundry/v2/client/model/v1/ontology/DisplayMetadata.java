/*
 * Immutable value holding a display name, read from JSON through a Lombok builder.
 */
package almero.connector.palantir.foundry.v2.client.model.v1.ontology;

import lombok.Builder;
import lombok.Value;
import lombok.extern.jackson.Jacksonized;

@Value
@Builder
@Jacksonized
public class DisplayMetadata {

    private String displayName;

}
