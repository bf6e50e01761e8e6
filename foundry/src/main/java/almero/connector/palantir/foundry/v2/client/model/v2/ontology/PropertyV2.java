package almero.connector.palantir.foundry.v2.client.model.v2.ontology;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

import lombok.Builder;
import lombok.Value;

/**
 * A property of an object type, held only as a value of {@link ObjectType#getProperties()}. None
 * of its fields is read, so the JSON fields are all left to the reader's unknown-property handling.
 */
@Value
@Builder
@JsonDeserialize(builder = PropertyV2.PropertyV2Builder.class)
public class PropertyV2 {

  @JsonPOJOBuilder(withPrefix = "")
  public static class PropertyV2Builder {}
}
