package almero.connector.commons.zeepath;

import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;

import almero.connector.commons.log.SimpleLogger;
import almero.connector.commons.log.TracingContext;
import almero.connector.source.ZeePath;

/**
 * Handles a path in three steps: parse it into a {@code T}, keep it if the filter accepts it, and
 * process it into the result. A path that does not parse ({@link InvalidZeePathException}) or that
 * the filter refuses gives the default result.
 *
 * <pre>
 * ZeePathProcessor.builder("name")
 *     .parser((ctx, path) -> ...)
 *     .filter(t -> ...)          // optional
 *     .processor(t -> ...)
 *     .defaultResult(() -> ...)
 *     .build()
 *     .process(ctx, path);
 * </pre>
 */
public final class ZeePathProcessor<T, R> {
  private static final SimpleLogger log = SimpleLogger.of(ZeePathProcessor.class);

  private final String name;
  private final BiFunction<TracingContext, ZeePath, T> parser;
  private final Predicate<T> filter;
  private final Function<T, R> processor;
  private final Supplier<R> defaultResult;

  private ZeePathProcessor(String name, BiFunction<TracingContext, ZeePath, T> parser, Predicate<T> filter,
      Function<T, R> processor, Supplier<R> defaultResult) {
    this.name = name;
    this.parser = parser;
    this.filter = filter;
    this.processor = processor;
    this.defaultResult = defaultResult;
  }

  /** Starts a processor; {@code name} is the key of its log entries. */
  public static Builder builder(@NotNull String name) {
    return new Builder(name);
  }

  /** The processed path, or the default result. */
  public R process(TracingContext ctx, ZeePath path) {
    T parsed;
    try {
      parsed = parser.apply(ctx, path);
    } catch (InvalidZeePathException e) {
      log.entry(name + "_invalid_zeepath").context(ctx).with("zeepath", path).warn(e);
      return defaultResult.get();
    }
    if (!filter.test(parsed)) {
      log.entry(name + "_filtered_out").context(ctx).with("zeepath", path).debug();
      return defaultResult.get();
    }
    return processor.apply(parsed);
  }

  /** First step: the name. */
  public static final class Builder {
    private final String name;

    private Builder(String name) {
      this.name = name;
    }

    public <T> ParserBuilder<T> parser(@NotNull BiFunction<TracingContext, ZeePath, T> parser) {
      return new ParserBuilder<>(name, parser);
    }
  }

  /** Second step: the parser is known; an optional filter, then the processor. */
  public static final class ParserBuilder<T> {
    private final String name;
    private final BiFunction<TracingContext, ZeePath, T> parser;
    private Predicate<T> filter = t -> true;

    private ParserBuilder(String name, BiFunction<TracingContext, ZeePath, T> parser) {
      this.name = name;
      this.parser = parser;
    }

    public ParserBuilder<T> filter(@NotNull Predicate<T> filter) {
      this.filter = filter;
      return this;
    }

    public <R> ProcessorBuilder<T, R> processor(@NotNull Function<T, R> processor) {
      return new ProcessorBuilder<>(name, parser, filter, processor);
    }
  }

  /** Last step: the processor is known; the default result, then build. */
  public static final class ProcessorBuilder<T, R> {
    private final String name;
    private final BiFunction<TracingContext, ZeePath, T> parser;
    private final Predicate<T> filter;
    private final Function<T, R> processor;
    private Supplier<R> defaultResult = () -> null;

    private ProcessorBuilder(String name, BiFunction<TracingContext, ZeePath, T> parser, Predicate<T> filter,
        Function<T, R> processor) {
      this.name = name;
      this.parser = parser;
      this.filter = filter;
      this.processor = processor;
    }

    public ProcessorBuilder<T, R> defaultResult(@NotNull Supplier<R> defaultResult) {
      this.defaultResult = defaultResult;
      return this;
    }

    public ZeePathProcessor<T, R> build() {
      return new ZeePathProcessor<>(name, parser, filter, processor, defaultResult);
    }
  }
}
