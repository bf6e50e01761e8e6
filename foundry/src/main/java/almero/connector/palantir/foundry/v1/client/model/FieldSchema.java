/*
 * Holds one field's schema (type, name, nullable flag and array subtype, each possibly null) for
 * JSON mapping, with Jackson deserializing through the Lombok builder.
 */
package almero.connector.palantir.foundry.v1.client.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.Builder;
import lombok.Data;
import lombok.Getter;
import lombok.Setter;
import lombok.extern.jackson.Jacksonized;

import org.jetbrains.annotations.Nullable;

import almero.connector.palantir.foundry.v2.client.model.v1.FieldSchemaArraySubtype;

@Data
@Builder
@Jacksonized
@Getter
@Setter
public class FieldSchema {

    @JsonProperty("type")
    @Nullable
    String type;

    @JsonProperty("name")
    @Nullable
    String name;

    /**
     * Boxed so a missing nullable flag stays null rather than defaulting to false.
     */
    @JsonProperty("nullable")
    @Nullable
    Boolean nullable;

    @Nullable
    FieldSchemaArraySubtype arraySubtype;
}
