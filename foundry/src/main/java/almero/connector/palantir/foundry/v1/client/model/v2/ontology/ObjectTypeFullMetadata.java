/*
 * Immutable wrapper holding a single ObjectType, which Jackson deserializes through the Lombok
 * builder.
 */
package almero.connector.palantir.foundry.v1.client.model.v2.ontology;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

import lombok.Builder;
import lombok.Value;

@Value
@Builder
@JsonDeserialize(builder = ObjectTypeFullMetadata.ObjectTypeFullMetadataBuilder.class)
public class ObjectTypeFullMetadata {

    /**
     * Stays null when the JSON omits this key, because the builder sets no default.
     */
    ObjectType objectType;

    @JsonPOJOBuilder(withPrefix = "")
    public static class ObjectTypeFullMetadataBuilder {
    }
}
