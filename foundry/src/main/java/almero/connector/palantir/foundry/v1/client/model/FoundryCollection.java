/*
 * Holds a collection's optional identifier and name, with Lombok accessors and a builder that
 * Jackson uses for deserialization.
 */
package almero.connector.palantir.foundry.v1.client.model;

import lombok.Builder;
import lombok.Data;
import lombok.extern.jackson.Jacksonized;

import org.jetbrains.annotations.Nullable;

@Data
@Builder
@Jacksonized
public class FoundryCollection {

    @Nullable
    String rid;
    @Nullable
    String name;
}
