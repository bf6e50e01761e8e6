/*
 * Immutable value holding an array element's type name and an optional nullable flag; Jackson
 * builds it through the Lombok builder, whose setters use bare field names.
 */
package almero.connector.palantir.foundry.v2.client.model.v1;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

import lombok.Builder;
import lombok.Value;

import org.jetbrains.annotations.Nullable;

@Value
@Builder
@JsonDeserialize(builder = FieldSchemaArraySubtype.FieldSchemaArraySubtypeBuilder.class)
public class FieldSchemaArraySubtype {
    String type;
    /**
     * Boxed, so a value absent from the JSON stays null instead of becoming false.
     */
    @Nullable Boolean nullable;

    @JsonPOJOBuilder(withPrefix = "")
    public static class FieldSchemaArraySubtypeBuilder {
        // Filled in by Lombok; declared here for the Jackson builder settings.
    }
}
