/*
 * Immutable value listing a primary key's column names, built by Jackson through its Lombok
 * builder, so JSON binds without setters.
 */
package almero.connector.palantir.foundry.v1.client.model.v2.view;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

import java.util.List;

import lombok.Builder;
import lombok.Value;

@Builder
@Value
@JsonDeserialize(builder = PrimaryKey.PrimaryKeyBuilder.class)
public class PrimaryKey {

    List<String> columns;

    @JsonPOJOBuilder(withPrefix = "", buildMethodName = "build")
    public static class PrimaryKeyBuilder {
    }
}
