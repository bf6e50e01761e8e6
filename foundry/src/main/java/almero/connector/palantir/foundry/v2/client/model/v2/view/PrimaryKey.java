package almero.connector.palantir.foundry.v2.client.model.v2.view;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

import java.util.List;

import lombok.Builder;
import lombok.Value;

/**
 * Represents the primary key definition in a Foundry View.
 */
@Value
@Builder
@JsonDeserialize(builder = PrimaryKey.PrimaryKeyBuilder.class)
public class PrimaryKey {
    /**
     * The list of column names that form the primary key.
     */
    List<String> columns;

    /**
     * Lombok fills in this class; an empty prefix lets Jackson bind JSON columns to the same-named
     * builder method.
     */
    @JsonPOJOBuilder(withPrefix = "")
    public static class PrimaryKeyBuilder {}
}
