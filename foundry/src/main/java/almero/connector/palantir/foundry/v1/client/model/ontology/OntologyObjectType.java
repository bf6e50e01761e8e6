/*
 * Describes an ontology object type read from JSON, including its ids, display metadata and a
 * string-keyed map of property types. The helpers return the display name or a single property
 * type. A missing map or missing metadata is treated as empty, not as an error.
 */
package almero.connector.palantir.foundry.v1.client.model.ontology;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

import java.util.Collections;
import java.util.Map;
import java.util.Optional;

import lombok.Builder;
import lombok.Data;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@JsonDeserialize(builder = OntologyObjectType.OntologyObjectTypeBuilder.class)
@Data
@Builder
public class OntologyObjectType {

  String id;

  String rid;

  DisplayMetadata displayMetadata;

  Map<String, PropertyType> propertyTypes;

  @Nullable
  public String getName() {
    return Optional.ofNullable(getDisplayMetadata()).map(DisplayMetadata::getDisplayName).orElse(null);
  }

  /**
   * Returns an empty immutable map when propertyTypes is null, so getPropertyType needs no null
   * check of its own.
   */
  @NotNull
  public Map<String, PropertyType> getPropertyTypesMap() {
    return Optional.ofNullable(getPropertyTypes()).orElse(Collections.emptyMap());
  }

  @Nullable
  public PropertyType getPropertyType(String key) {
    return getPropertyTypesMap().get(key);
  }

  @JsonPOJOBuilder(withPrefix = "")
  public static class OntologyObjectTypeBuilder {}
}
