package almero.connector.commons.log;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BiFunction;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Structured logging over SLF4J: an entry is a key, a tracing context and named values, written
 * as one line {@code key [context] name=value ...}.
 */
public final class SimpleLogger {
  private final Logger logger;

  private SimpleLogger(Logger logger) {
    this.logger = logger;
  }

  public static SimpleLogger of(Class<?> type) {
    return new SimpleLogger(LoggerFactory.getLogger(type));
  }

  /** Starts an entry; without an explicit context it uses {@link TracingContext#current()}. */
  public Entry entry(@NotNull String key) {
    return new Entry(key);
  }

  /** One log entry, written by one of the level methods or turned into an exception. */
  public final class Entry {
    private final String key;
    private TracingContext context;
    private final Map<String, Object> values = new LinkedHashMap<>();

    private Entry(String key) {
      this.key = key;
    }

    public Entry context(@Nullable TracingContext context) {
      this.context = context;
      return this;
    }

    public Entry with(@NotNull String name, @Nullable Object value) {
      values.put(name, value);
      return this;
    }

    public void debug() {
      if (logger.isDebugEnabled()) {
        logger.debug(message());
      }
    }

    public void info() {
      if (logger.isInfoEnabled()) {
        logger.info(message());
      }
    }

    public void warn() {
      logger.warn(message());
    }

    public void warn(Throwable t) {
      logger.warn(message(), t);
    }

    public void error() {
      logger.error(message());
    }

    public void error(Throwable t) {
      logger.error(message(), t);
    }

    /** Logs the entry as an error, then returns the exception built from the formatted message. */
    public <E extends Throwable> E exception(Function<String, E> factory) {
      String message = message();
      logger.error(message);
      return factory.apply(message);
    }

    /** Logs the entry and its cause as an error, then returns the exception built from the formatted message and the cause. */
    public <T extends Throwable, E extends Throwable> E exception(T cause, BiFunction<String, T, E> factory) {
      String message = message();
      logger.error(message, cause);
      return factory.apply(message, cause);
    }

    private String message() {
      StringBuilder sb = new StringBuilder(key);
      sb.append(" [").append(context != null ? context : TracingContext.current()).append(']');
      values.forEach((name, value) -> sb.append(' ').append(name).append('=').append(value));
      return sb.toString();
    }
  }
}
