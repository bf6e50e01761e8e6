package almero.connector.palantir.foundry.v1.client.model.ontology;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Map;
import java.util.Optional;
import java.util.stream.Stream;

import lombok.Builder;
import lombok.Data;
import lombok.extern.jackson.Jacksonized;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Describes a dataset in the ontology API.
 */
@Data
@Builder
@Jacksonized
public class OntologyDataset {

    /**
     * Read from the JSON key "datasetRid".
     */
    @JsonProperty("datasetRid")
    String rid;

    Map<String, String> propertyMapping;

    /**
     * Returns a stream representing the property mapping between an ontology field and
     * a dataset column
     */
    @NotNull
    public Stream<Map.Entry<String, String>> getPropertyMap() {
        // A missing mapping yields an empty stream.
        return Optional.ofNullable(getPropertyMapping())
                .stream()
                .flatMap(propertyMapping -> propertyMapping.entrySet().stream());
    }

    /**
     * Resolves a propertyMapping key ( ontology field)  from a value.
     */
    @Nullable
    public String getPropertyMappingKey(String value) {
        // Searches values (dataset columns), not keys, ignoring case. Entries with null values are
        // skipped. If several fields map to the same column, the map's iteration order picks the
        // one returned. A null argument never matches.
        return getPropertyMap()
                .filter(prop -> prop.getValue() != null)
                .filter(prop -> prop.getValue().equalsIgnoreCase(value))
                .findFirst()
                .map(Map.Entry::getKey)
                .orElse(null);
    }
}
