/*
 * Wraps the dataset reference of a datasource and forwards rid and property-mapping lookups to it,
 * returning null when no dataset was supplied instead of failing.
 */
package almero.connector.palantir.foundry.v2.client.model.v1.ontology;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.Builder;
import lombok.Value;
import lombok.extern.jackson.Jacksonized;

import org.jetbrains.annotations.Nullable;

@Value
@Builder
@Jacksonized
public class OntologyDatasourceInfo {

    @JsonProperty("dataset")
    OntologyDataset dataset;

    @Nullable
    public String getDatasetRid() {
        final OntologyDataset dataset = this.getDataset();
        return dataset != null ? dataset.getRid() : null;
    }

    /**
     * Same case-insensitive reverse lookup as on the dataset, with null when the dataset is
     * absent.
     */
    @Nullable
    public String getPropertyMappingKey(String value) {
        final OntologyDataset dataset = this.getDataset();
        return dataset != null ? dataset.getPropertyMappingKey(value) : null;
    }

}
