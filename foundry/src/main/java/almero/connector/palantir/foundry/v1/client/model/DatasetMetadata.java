/*
 * Holds a map from string keys to column metadata, read from the JSON property
 * foundryColumnMetadata, and lets the builder collect entries one at a time.
 */
package almero.connector.palantir.foundry.v1.client.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.HashMap;
import java.util.Map;

import lombok.Builder;
import lombok.Data;
import lombok.Getter;
import lombok.extern.jackson.Jacksonized;

import org.jetbrains.annotations.Nullable;

import almero.connector.palantir.foundry.v2.client.model.v1.ColumnMetadata;

/**
 * Column metadata of a dataset.
 */
@Data
@Builder
@Getter
@Jacksonized
public class DatasetMetadata {

    /**
     * The foundry column metadata map.
     */
    @Nullable
    @JsonProperty("foundryColumnMetadata")
    Map<String, ColumnMetadata> columnMetadata;

    /**
     * Lombok merges this hand-written class into the generated builder, so the extra method sits
     * beside the generated setters.
     */
    public static class DatasetMetadataBuilder {

        public DatasetMetadataBuilder putColumnMetadata(String metadataName, ColumnMetadata columnMetadata) {
            // The map is created lazily on the first put, so a builder with no entries builds a
            // null map; a repeated key replaces its earlier value.
            if (this.columnMetadata == null) {
                this.columnMetadata = new HashMap<>();
            }
            this.columnMetadata.put(metadataName, columnMetadata);
            return this;
        }
    }

}
