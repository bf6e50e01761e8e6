/*
 * Mutable wrapper around an optional dataset schema, with Lombok getters, setters, equality and
 * toString but no builder.
 */
package almero.connector.palantir.foundry.v1.client.model;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import org.jetbrains.annotations.Nullable;

@Getter
@Setter
@EqualsAndHashCode
@ToString
public class DatasetSchemaResponse {

    @Nullable
    DatasetSchema schema;

}
