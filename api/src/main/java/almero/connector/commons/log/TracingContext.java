package almero.connector.commons.log;

import java.util.function.Supplier;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Value;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import almero.connector.source.ZeePath;

/**
 * What the connector is doing (the operation, the connection and, when there is one, the item's
 * path). Log entries carry it, and a thread runs with one current context.
 */
@Value
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class TracingContext {
  private static final ThreadLocal<TracingContext> CURRENT = new ThreadLocal<>();
  private static final TracingContext NONE = new TracingContext("none", null, null);

  @NotNull String operation;
  @Nullable String connection;
  @Nullable ZeePath path;

  /** Context of the creation of a connector (or connection) named {@code name}. */
  public static TracingContext newConnector(String name) {
    return new TracingContext("new_connector", name, null);
  }

  /** Context of the inventory of the connection {@code code}. */
  public static TracingContext inventory(String code) {
    return new TracingContext("inventory", code, null);
  }

  /** Context of the extraction of the item at {@code path} of the connection {@code code}. */
  public static TracingContext extractItem(String code, ZeePath path) {
    return new TracingContext("extract_item", code, path);
  }

  /** Context of the data sampling of the item at {@code path} of the connection {@code code}. */
  public static TracingContext dataSampling(String code, ZeePath path) {
    return new TracingContext("data_sampling", code, path);
  }

  /** The context the current thread runs with; a context named "none" outside of any. */
  @NotNull
  public static TracingContext current() {
    TracingContext ctx = CURRENT.get();
    return ctx != null ? ctx : NONE;
  }

  /** Runs {@code supplier} with this context as the thread's current one, then restores the previous one. */
  public <T> T with(Supplier<T> supplier) {
    TracingContext previous = CURRENT.get();
    CURRENT.set(this);
    try {
      return supplier.get();
    } finally {
      if (previous != null) {
        CURRENT.set(previous);
      } else {
        CURRENT.remove();
      }
    }
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder(operation);
    if (connection != null) {
      sb.append(" connection=").append(connection);
    }
    if (path != null) {
      sb.append(" path=").append(path);
    }
    return sb.toString();
  }
}
