package almero.connector.palantir.foundry.v2.client.model.v1;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

import lombok.Builder;
import lombok.Value;

import org.jetbrains.annotations.Nullable;

/**
 * Immutable, built by Jackson through the Lombok builder.
 */
@Value
@Builder
@JsonDeserialize(builder = Timestamp.TimestampBuilder.class)
public class Timestamp {
  /**
   * The instant as ISO-8601 text, e.g. "2020-01-01T00:00:00Z"; null when the JSON omits it.
   */
  @Nullable String time;

  @JsonPOJOBuilder(withPrefix = "", buildMethodName = "build")
  public static class TimestampBuilder {}
}
