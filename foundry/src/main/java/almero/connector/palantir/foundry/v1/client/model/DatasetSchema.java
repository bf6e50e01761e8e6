/*
 * Holds a dataset's field schemas, read from fieldSchemaList, plus optional custom metadata, and
 * gives null-tolerant views of both: a stream of fields and the format string.
 */
package almero.connector.palantir.foundry.v1.client.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.stream.Stream;

import lombok.Builder;
import lombok.Data;
import lombok.extern.jackson.Jacksonized;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Represents the schema of a dataset.
 */
@Data
@Builder
@Jacksonized
public class DatasetSchema {
    @Nullable
    @JsonProperty("fieldSchemaList")
    List<FieldSchema> fieldSchemas;

    @Nullable
    DatasetCustomMetadata customMetadata;

    public static class DatasetSchemaBuilder {
        public DatasetSchemaBuilder addFieldSchemas(FieldSchema... fieldSchema) {
            // The list is created lazily and later calls append in order; List.of throws on a null
            // element, so a null argument fails here.
            if (fieldSchemas == null) {
                fieldSchemas = new ArrayList<>();
            }
            fieldSchemas.addAll(List.of(fieldSchema));
            return this;
        }
    }

    public @NotNull Stream<FieldSchema> getFields() {
        // Stream.ofNullable turns a null list into an empty stream, so callers need no null check.
        return Stream.ofNullable(getFieldSchemas())
                .flatMap(Collection::stream);
    }

    public @Nullable String getFormat() {
        // Returns null when either the custom metadata or its format is absent.
        return Optional.ofNullable(getCustomMetadata())
                .map(DatasetCustomMetadata::getFormat)
                .orElse(null);
    }
}
