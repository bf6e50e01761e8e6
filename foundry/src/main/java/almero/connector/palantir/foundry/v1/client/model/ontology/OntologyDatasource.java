package almero.connector.palantir.foundry.v1.client.model.ontology;

import java.util.Optional;

import lombok.Builder;
import lombok.Data;
import lombok.extern.jackson.Jacksonized;

import org.jetbrains.annotations.Nullable;

/**
 * Describes the ontology datasource.
 */
@Data
@Builder
@Jacksonized
public class OntologyDatasource {

    String rid;
    OntologyDatasourceInfo datasource;

    /** Retrieves the linked dataset identifier. */
    @Nullable
    public String getDatasetRid() {
        // Null when the datasource info is absent.
        return Optional.ofNullable(getDatasource())
                .map(OntologyDatasourceInfo::getDatasetRid)
                .orElse(null);
    }

    /** Retrieves the property mapping key from its string value. */
    @Nullable
    public String getPropertyMappingKey(String value) {
        // Null without datasource info; otherwise the datasource info's own lookup decides the
        // result.
        return Optional.ofNullable(getDatasource())
                .map(datasource -> datasource.getPropertyMappingKey(value))
                .orElse(null);
    }
}
