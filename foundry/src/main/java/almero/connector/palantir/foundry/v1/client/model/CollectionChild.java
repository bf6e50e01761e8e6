/*
 * Jackson-readable holder for one child identifier, read from the JSON property childRid but
 * exposed as rid.
 */
package almero.connector.palantir.foundry.v1.client.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.Builder;
import lombok.Data;
import lombok.extern.jackson.Jacksonized;

import org.jetbrains.annotations.Nullable;

@Data
@Builder
@Jacksonized
public class CollectionChild {
    @Nullable
    @JsonProperty("childRid")
    String rid;
}
