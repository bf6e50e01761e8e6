package almero.connector.commons.collection;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Value;

import org.jetbrains.annotations.Nullable;

/**
 * Where a page starts: the value the server gave to fetch it, or null for the first page.
 */
@Value
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class Token<K> {
  @Nullable K value;

  /** The token of the first page (no value). */
  static <K> Token<K> first() {
    return new Token<>(null);
  }

  /** The token of the page fetched with {@code value}. */
  public static <K> Token<K> next(K value) {
    return new Token<>(value);
  }
}
