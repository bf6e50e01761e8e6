package almero.connector.commons.util;

import java.util.List;

import lombok.Value;

/**
 * Two values, e.g. the name and the value of a query parameter.
 */
@Value(staticConstructor = "of")
public class Pair<K, V> {
  K key;
  V value;

  /** A list holding the single pair ({@code key}, {@code value}). */
  public static <K, V> List<Pair<K, V>> listOf(K key, V value) {
    return List.of(of(key, value));
  }
}
