/*
 * Immutable model of an ontology object type that Jackson builds through the Lombok builder;
 * properties maps string keys to PropertyV2 entries.
 */
package almero.connector.palantir.foundry.v1.client.model.v2.ontology;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

import java.util.Map;

import lombok.Builder;
import lombok.Value;

import almero.connector.palantir.foundry.v2.client.model.v2.ontology.PropertyV2;

@Value
@Builder
@JsonDeserialize(builder = ObjectType.ObjectTypeBuilder.class)
public class ObjectType {

    String rid;
    String apiName;
    String displayName;
    String status;
    String description;
    String pluralDisplayName;
    String primaryKey;
    Map<String,PropertyV2> properties;
    String titleProperty;
    String visibility;

    /**
     * An empty prefix makes Jackson call builder methods named exactly as the fields, so a JSON
     * key such as apiName sets apiName.
     */
    @JsonPOJOBuilder(withPrefix = "")
    public static class ObjectTypeBuilder {
    }
}
