/*
 * Checks that a paginated listing calls its fetch function lazily, one page at a time, and follows
 * each next token until a last page.
 */
package almero.connector.commons.collection;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

class PaginatedIterableTest {
  /**
   * Records every token value the fetcher receives, in order, so the tests can count page
   * requests.
   */
  private final List<String> tokens = new ArrayList<>();

  /** Pages "" -> [] , "1" -> [a, b], "2" -> [c, d], "3" -> [e] (last). */
  private Stream<String> listing() {
    return PaginatedIterable.<String>of(token -> {
      tokens.add(token.getValue());
      // The first request carries a null token value and gets an empty page pointing at "1".
      if (token.getValue() == null) {
        return Page.of(List.of(), Token.next("1"));
      }
      switch (token.getValue()) {
        case "1":
          return Page.of(List.of("a", "b"), Token.next("2"));
        case "2":
          return Page.of(List.of("c", "d"), Token.next("3"));
        default:
          return Page.last(List.of("e"));
      }
    }).stream();
  }

  @Test
  void fetchesPagesOnlyWhileConsumed() {
    Stream<String> stream = listing();
    // Building the stream fetches nothing yet.
    assertEquals(List.of(), tokens);
    assertEquals(List.of("a", "b"), stream.limit(2).collect(Collectors.toList()));
    // Two items need only the empty first page and page "1".
    assertEquals(java.util.Arrays.asList(null, "1"), tokens);
  }

  @Test
  void readsEveryPageUpToTheLast() {
    assertEquals(List.of("a", "b", "c", "d", "e"), listing().collect(Collectors.toList()));
    // Four fetches happen: null, "1", "2" and the last page "3".
    assertEquals(4, tokens.size());
  }
}
