/*
 * Immutable record of one child entry in a collection listing, built by Jackson through its Lombok
 * builder.
 */
package almero.connector.palantir.foundry.v2.client.model.v1;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

import lombok.Builder;
import lombok.Value;

import org.jetbrains.annotations.Nullable;

@Builder
@Value
@JsonDeserialize(builder = CollectionChild.CollectionChildBuilder.class)
public class CollectionChild {
  /**
   * The JSON key childRid fills this field; rid is null when the key is absent.
   */
  @JsonProperty("childRid") @Nullable String rid;

  @JsonPOJOBuilder(withPrefix = "", buildMethodName = "build")
  public static class CollectionChildBuilder {}
}
