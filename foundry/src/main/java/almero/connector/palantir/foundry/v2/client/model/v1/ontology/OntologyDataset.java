/*
 * Immutable dataset reference read from JSON: the dataset rid plus a map from dataset keys to
 * property values, searchable in reverse.
 */
package almero.connector.palantir.foundry.v2.client.model.v1.ontology;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Map;

import lombok.Builder;
import lombok.Value;
import lombok.extern.jackson.Jacksonized;

import org.jetbrains.annotations.Nullable;

@Value
@Builder
@Jacksonized
public class OntologyDataset {

    @JsonProperty("datasetRid")
    String rid;

    Map<String, String> propertyMapping;

    /**
     * Reverse lookup: returns the first key whose non-null value equals the given one ignoring
     * case, so {"col_a":"Name"} with "name" gives "col_a"; no match gives null.
     */
    @Nullable
    public String getPropertyMappingKey(String value) {
        return this.getPropertyMapping().entrySet().stream()
                .filter(prop -> prop.getValue() != null)
                .filter(prop -> prop.getValue().equalsIgnoreCase(value))
                .findFirst()
                .map(Map.Entry::getKey)
                .orElse(null);
    }

}
