/*
 * Immutable value wrapping one primary key, built by Jackson through the Lombok builder, whose
 * unprefixed methods match the JSON field names.
 */
package almero.connector.palantir.foundry.v1.client.model.v2.view;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

import lombok.Builder;
import lombok.Value;

@Builder
@Value
@JsonDeserialize(builder = View.ViewBuilder.class)
public class View {

    PrimaryKey primaryKey;

    @JsonPOJOBuilder(withPrefix = "", buildMethodName = "build")
    public static class ViewBuilder {
    }
}
