/*
 * Immutable ontology object type that Jackson reads through its builder, holding identifiers,
 * display metadata and property types keyed by string; the accessors below turn missing metadata
 * or a missing map into null or empty results.
 */
package almero.connector.palantir.foundry.v2.client.model.v1.ontology;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

import java.util.Collections;
import java.util.Map;

import lombok.Builder;
import lombok.Value;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@Value
@Builder
@JsonDeserialize(builder = OntologyObjectType.OntologyObjectTypeBuilder.class)
public class OntologyObjectType {
    String id;

    String rid;

    DisplayMetadata displayMetadata;

    Map<String, PropertyType> propertyTypes;

    /**
     * Lombok fills in this empty builder, and the empty prefix lets Jackson call builder methods
     * named exactly after the fields.
     */
    @JsonPOJOBuilder(withPrefix = "", buildMethodName = "build")
    public static class OntologyObjectTypeBuilder {
    }

    @Nullable
    public String getName() {
        return displayMetadata != null ? displayMetadata.getDisplayName() : null;
    }

    @NotNull
    public Map<String, PropertyType> getPropertyTypesMap() {
        // A missing map becomes an immutable empty map, so getPropertyType returns null for any
        // key instead of throwing.
        return propertyTypes != null ? propertyTypes : Collections.emptyMap();
    }

    @Nullable
    public PropertyType getPropertyType(String key) {
        return getPropertyTypesMap().get(key);
    }
}
