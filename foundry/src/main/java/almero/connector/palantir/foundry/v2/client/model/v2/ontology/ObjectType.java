/*
 * Immutable description of one object type, filled by Jackson through the Lombok builder; any JSON
 * key left out stays null.
 */
package almero.connector.palantir.foundry.v2.client.model.v2.ontology;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

import java.util.Map;

import lombok.Builder;
import lombok.Value;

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
  Map<String, PropertyV2> properties;
  String titleProperty;
  String visibility;

  /**
   * The empty prefix makes Jackson call builder methods named exactly like the JSON keys, such as
   * apiName(...), and then build().
   */
  @JsonPOJOBuilder(withPrefix = "")
  public static class ObjectTypeBuilder {}
}
