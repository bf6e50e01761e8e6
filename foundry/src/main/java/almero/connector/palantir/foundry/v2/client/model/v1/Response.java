package almero.connector.palantir.foundry.v2.client.model.v1;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

import java.util.List;

import lombok.Builder;
import lombok.Value;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * One page of a listing: its values and the token of the next page. Immutable, built by Jackson
 * through the Lombok builder.
 */
@Value
@Builder
@JsonDeserialize(builder = Response.ResponseBuilder.class)
public class Response<T> {
  /**
   * Empty, not null, when the JSON omits values.
   */
  @Builder.Default @NotNull List<T> values = List.of();

  /**
   * Null on the last page.
   */
  @Nullable String nextPageToken;

  @JsonPOJOBuilder(withPrefix = "", buildMethodName = "build")
  public static class ResponseBuilder<T> {}
}
