package almero.connector.commons.collection;

import java.util.List;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Value;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The values of one page and the token of the next page (null for the last page).
 */
@Value
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class Page<K, V> {
  @NotNull List<V> values;
  @Nullable Token<K> next;

  /** A page followed by the page of {@code next}. */
  public static <K, V> Page<K, V> of(@Nullable List<V> values, @NotNull Token<K> next) {
    return new Page<>(values != null ? values : List.of(), next);
  }

  /** The last page. */
  public static <K, V> Page<K, V> last(@Nullable List<V> values) {
    return new Page<>(values != null ? values : List.of(), null);
  }
}
