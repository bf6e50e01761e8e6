/*
 * Immutable ontology entry read from JSON, joining an object type with the datasources that back
 * it. Lookups walk down through datasource, info and dataset, each level turning a missing part
 * into null. Field names are mapped back to property names by first finding a dataset key and then
 * asking the object type for that key's property.
 */
package almero.connector.palantir.foundry.v2.client.model.v1.ontology;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.Builder;
import lombok.Value;
import lombok.extern.jackson.Jacksonized;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@Value
@Builder
@Jacksonized
public class OntologyEntity {

    @JsonProperty("ontologyRid")
    String rid;

    @JsonProperty("objectType")
    OntologyObjectType objectType;

    @JsonProperty("datasources")
    List<OntologyDatasource> dataSources;

    /**
     * A null datasource list yields an empty stream, and datasources without a dataset rid are
     * dropped.
     */
    @NotNull
    public Stream<String> getDatasetRids() {
        final List<OntologyDatasource> dataSources = this.getDataSources();
        return dataSources != null
                ? dataSources.stream()
                    .map(OntologyDatasource::getDatasetRid)
                    .filter(Objects::nonNull)
                : Stream.empty();
    }

    @Nullable
    public String getName() {
        final OntologyObjectType objectType = this.getObjectType();
        return objectType != null ? objectType.getName() : null;
    }

    /**
     * Exact, case-sensitive match against the collected rids; a null rid gives false because nulls
     * were filtered out.
     */
    public boolean isDatasetExists(String rid) {
        return this.getDatasetRids().collect(Collectors.toList()).contains(rid);
    }

    /**
     * Scans datasources in list order and takes the first dataset key whose mapped value matches
     * fieldName ignoring case. That key is then resolved through the object type's property
     * lookup, and the property's name is returned. It returns null when there are no datasources,
     * no key matches, there is no object type, or the lookup yields nothing.
     */
    @Nullable
    public String getPropertyMapping(String fieldName) {
        return Optional.ofNullable(this.getDataSources())
                .stream()
                .flatMap(Collection::stream)
                .map(ds -> ds.getPropertyMappingKey(fieldName))
                .filter(Objects::nonNull)
                .findFirst()
                .flatMap(key -> Optional.ofNullable(this.getObjectType())
                        .map(elt -> elt.getPropertyType(key))
                        .map(PropertyType::getName)
                )
                .orElse(null);
    }

}
