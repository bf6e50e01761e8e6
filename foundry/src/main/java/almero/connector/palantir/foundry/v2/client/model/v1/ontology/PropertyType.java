/*
 * Immutable property type that Jackson deserializes through its Lombok builder, carrying
 * identifiers, an API name and display metadata from which a display name is derived.
 */
package almero.connector.palantir.foundry.v2.client.model.v1.ontology;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

import lombok.Builder;
import lombok.Value;

import org.jetbrains.annotations.Nullable;

@Value
@Builder
@JsonDeserialize(builder = PropertyType.PropertyTypeBuilder.class)
public class PropertyType {

    String id;

    String rid;

    String apiName;

    DisplayMetadata displayMetadata;

    @Nullable
    public String getName() {
        // Returns the metadata's display name, or null when no metadata was supplied.
        DisplayMetadata displayMetadata = getDisplayMetadata();
        return displayMetadata != null ? displayMetadata.getDisplayName() : null;
    }


    @JsonPOJOBuilder(withPrefix = "", buildMethodName = "build")
    public static class PropertyTypeBuilder {
    }

}
