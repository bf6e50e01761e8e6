package almero.connector.commons.collection;

import java.util.Collections;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.function.Function;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

import org.jetbrains.annotations.NotNull;

/**
 * The values of a paginated listing. Pages are fetched one at a time, only when iteration goes
 * past the values already fetched; the first fetch gets a token without value.
 */
public final class PaginatedIterable<K, V> implements Iterable<V> {
  private final Function<Token<K>, Page<K, V>> fetch;

  private PaginatedIterable(Function<Token<K>, Page<K, V>> fetch) {
    this.fetch = fetch;
  }

  /**
   * The listing whose pages {@code fetch} gives for a token. Page tokens are text, so callers can
   * pass a lambda without declaring its types.
   */
  public static <V> PaginatedIterable<String, V> of(@NotNull Function<Token<String>, Page<String, V>> fetch) {
    return new PaginatedIterable<>(fetch);
  }

  @NotNull
  @Override
  public Iterator<V> iterator() {
    return new Iterator<>() {
      private Token<K> next = Token.first();
      private Iterator<V> values = Collections.emptyIterator();

      @Override
      public boolean hasNext() {
        // Empty pages are skipped until a value or the last page is reached.
        while (!values.hasNext() && next != null) {
          Page<K, V> page = fetch.apply(next);
          values = page.getValues().iterator();
          next = page.getNext();
        }
        return values.hasNext();
      }

      @Override
      public V next() {
        if (!hasNext()) {
          throw new NoSuchElementException();
        }
        return values.next();
      }
    };
  }

  /** A sequential stream over the values, fetching pages as it is consumed. */
  public Stream<V> stream() {
    return StreamSupport.stream(spliterator(), false);
  }
}
