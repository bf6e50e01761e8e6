/*
 * Immutable datasource read from JSON, holding its own rid and optional info about the dataset
 * behind it.
 */
package almero.connector.palantir.foundry.v2.client.model.v1.ontology;

import lombok.Builder;
import lombok.Value;
import lombok.extern.jackson.Jacksonized;

import org.jetbrains.annotations.Nullable;

@Value
@Builder
@Jacksonized
public class OntologyDatasource {

    String rid;

    OntologyDatasourceInfo datasource;

    @Nullable
    public String getDatasetRid() {
        final OntologyDatasourceInfo datasource = this.getDatasource();
        return datasource != null ? datasource.getDatasetRid() : null;
    }

    /**
     * Delegates through the info to the dataset's reverse key lookup; a missing info, dataset or
     * match all give null.
     */
    @Nullable
    public String getPropertyMappingKey(String value) {
        final OntologyDatasourceInfo datasource = this.getDatasource();
        return datasource != null ? datasource.getPropertyMappingKey(value) : null;
    }

}
