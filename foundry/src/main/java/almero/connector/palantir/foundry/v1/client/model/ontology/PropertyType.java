/*
 * Mutable model of an ontology property type that Jackson builds through the Lombok-generated
 * builder rather than a constructor.
 */
package almero.connector.palantir.foundry.v1.client.model.ontology;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

import java.util.Optional;

import lombok.Builder;
import lombok.Data;

import org.jetbrains.annotations.Nullable;

@Data
@Builder
@JsonDeserialize(builder = PropertyType.PropertyTypeBuilder.class)
public class PropertyType {
    String id;
    String rid;
    String apiName;
    DisplayMetadata displayMetadata;


    /**
     * Returns the display name from displayMetadata, or null when displayMetadata is absent or its
     * display name is null.
     */
    @Nullable
    public String getName () {
        return Optional.ofNullable(getDisplayMetadata())
                .map(DisplayMetadata::getDisplayName)
                .orElse(null);
    }

    @JsonPOJOBuilder(withPrefix = "")
    public static class PropertyTypeBuilder {}
}
