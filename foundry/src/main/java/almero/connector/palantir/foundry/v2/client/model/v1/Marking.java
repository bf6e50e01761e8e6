/*
 * Immutable marking value that Jackson fills from the categoryName and markingName keys through
 * the Lombok builder, and which joins both parts into one category:name label.
 */
package almero.connector.palantir.foundry.v2.client.model.v1;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

import lombok.Builder;
import lombok.Value;

import org.jetbrains.annotations.Nullable;

@Value
@Builder
@JsonDeserialize(builder = Marking.MarkingBuilder.class)
public class Marking {

    @JsonProperty("categoryName")
    @Nullable String category;

    @JsonProperty("markingName")
    @Nullable String name;

    public String getFullName() {
        // Null parts are printed as the text null, so a marking with only the name secret gives
        // null:secret.
        return String.format("%s:%s", category, name);
    }

    @JsonPOJOBuilder(withPrefix = "")
    public static class MarkingBuilder {
        // Filled in by Lombok; declared here for the Jackson builder settings.
    }
}
