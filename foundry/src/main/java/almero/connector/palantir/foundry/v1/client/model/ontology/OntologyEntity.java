/*
 * Models one ontology entity read from JSON: its ontology rid, its object type and its list of
 * datasources. The helpers walk these nested parts null-safely. They collect dataset rids and
 * resolve a field name to a property name through the first datasource that maps it.
 */
package almero.connector.palantir.foundry.v1.client.model.ontology;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Stream;

import lombok.Builder;
import lombok.Data;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@JsonDeserialize(builder = OntologyEntity.OntologyEntityBuilder.class)
@Data
@Builder
public class OntologyEntity {
  /**
   * The JSON key "ontologyRid" is read into rid.
   */
  @JsonProperty("ontologyRid")
  String rid;

  OntologyObjectType objectType;

  @JsonProperty("datasources")
  List<OntologyDatasource> dataSources;

  /**
   * A null datasource list gives an empty stream, and datasources whose dataset rid is null are
   * dropped.
   */
  @NotNull
  public Stream<String> getDatasetRids() {
    return Optional.ofNullable(getDataSources()).stream()
        .flatMap(
            dataSources ->
                dataSources.stream()
                    .map(OntologyDatasource::getDatasetRid)
                    .filter(Objects::nonNull));
  }

  @Nullable
  public String getName() {
    return Optional.ofNullable(getObjectType()).map(OntologyObjectType::getName).orElse(null);
  }

  /**
   * Because the streamed rids are never null, a null argument just gives false.
   */
  public boolean isDatasetExists(String datasetRid) {
    return getDatasetRids().anyMatch(rid -> rid.equals(datasetRid));
  }

  /**
   * The first datasource with a non-null mapping key for the field wins, and that key is looked up
   * in the object type's property types. Example: if datasources A and B map "age" to "p1" and
   * "p2", only "p1" is looked up. The method gives null if no datasource maps the field, if the
   * object type is null, or if the key has no property type.
   */
  @Nullable
  public String getPropertyMapping(String fieldName) {
    return Optional.ofNullable(getDataSources())
        .stream()
        .flatMap(Collection::stream)
        .map(ds -> ds.getPropertyMappingKey(fieldName))
        .filter(Objects::nonNull)
        .findFirst()
        .flatMap(key -> Optional.ofNullable(getObjectType()).map(elt -> elt.getPropertyType(key)))
        .map(PropertyType::getName)
        .orElse(null);
  }

  @JsonPOJOBuilder(withPrefix = "")
  public static class OntologyEntityBuilder {}
}
