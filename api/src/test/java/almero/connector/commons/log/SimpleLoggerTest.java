/*
 * Checks that exception() builds an exception whose message is the formatted entry: the key, then
 * the context in brackets, then the with pairs.
 */
package almero.connector.commons.log;

import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;

import org.junit.jupiter.api.Test;

class SimpleLoggerTest {
  private static final SimpleLogger log = SimpleLogger.of(SimpleLoggerTest.class);

  @Test
  void exceptionCarriesTheFormattedEntry() {
    IllegalStateException e = log.entry("thing_failure")
        .context(TracingContext.inventory("conn"))
        .with("id", 7)
        .exception(IllegalStateException::new);
    assertEquals("thing_failure [inventory connection=conn] id=7", e.getMessage());

    IOException cause = new IOException("disk");
    // The context set by with() applies only while the supplier runs. The entry therefore takes it
    // without an explicit context call, and afterwards the current context is "none" again.
    RuntimeException wrapped = TracingContext.newConnector("c1").with(() ->
        log.entry("read_failure").exception(cause, RuntimeException::new));
    assertEquals("read_failure [new_connector connection=c1]", wrapped.getMessage());
    // The cause passed to exception() is attached unchanged.
    assertSame(cause, wrapped.getCause());
    assertEquals("none", TracingContext.current().toString());
  }
}
