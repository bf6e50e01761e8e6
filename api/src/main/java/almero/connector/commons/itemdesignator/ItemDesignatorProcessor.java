package almero.connector.commons.itemdesignator;

import java.util.List;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.jetbrains.annotations.NotNull;

import almero.connector.common.IdentificationProperty;
import almero.connector.common.ItemDesignator;
import almero.connector.commons.log.SimpleLogger;
import almero.connector.commons.log.TracingContext;
import almero.connector.commons.zeepath.ZeePaths;

/**
 * Handles each item designator of a request in its own tracing context (an item extraction whose
 * path is the values of the item's identification properties): parse it into a {@code T}, then
 * process it into the result. A designator that does not parse
 * ({@link InvalidItemDesignatorException}) gives the default result.
 *
 * <pre>
 * ItemDesignatorProcessor.&lt;T, R&gt;builder("name")
 *     .parser(designator -> ...)
 *     .processor((ctx, t) -> ...)
 *     .defaultResult(() -> ...)
 *     .build()
 *     .process(connectionCode, designators);
 * </pre>
 */
public final class ItemDesignatorProcessor<T, R> {
  private static final SimpleLogger log = SimpleLogger.of(ItemDesignatorProcessor.class);

  private final String name;
  private final Function<ItemDesignator, T> parser;
  private final BiFunction<TracingContext, T, R> processor;
  private final Supplier<R> defaultResult;

  private ItemDesignatorProcessor(String name, Function<ItemDesignator, T> parser,
      BiFunction<TracingContext, T, R> processor, Supplier<R> defaultResult) {
    this.name = name;
    this.parser = parser;
    this.processor = processor;
    this.defaultResult = defaultResult;
  }

  /** Starts a processor; {@code name} is the key of its log entries. */
  public static <T, R> Builder<T, R> builder(@NotNull String name) {
    return new Builder<>(name);
  }

  /** One result per designator, computed as the stream is consumed. */
  public Stream<R> process(String connectionCode, Stream<ItemDesignator> designators) {
    return designators.map(designator -> process(connectionCode, designator));
  }

  private R process(String connectionCode, ItemDesignator designator) {
    List<String> segments = designator.getItemIdentifier().getProperties().stream()
        .map(IdentificationProperty::getValue)
        .collect(Collectors.toList());
    TracingContext ctx = TracingContext.extractItem(connectionCode, ZeePaths.zeePath(segments));
    T parsed;
    try {
      parsed = parser.apply(designator);
    } catch (InvalidItemDesignatorException e) {
      log.entry(name + "_invalid_item_designator").context(ctx).with("item_designator", designator).warn(e);
      return defaultResult.get();
    }
    log.entry(name).context(ctx).debug();
    return processor.apply(ctx, parsed);
  }

  /** Sets the steps of the processor. */
  public static final class Builder<T, R> {
    private final String name;
    private Function<ItemDesignator, T> parser;
    private BiFunction<TracingContext, T, R> processor;
    private Supplier<R> defaultResult = () -> null;

    private Builder(String name) {
      this.name = name;
    }

    public Builder<T, R> parser(@NotNull Function<ItemDesignator, T> parser) {
      this.parser = parser;
      return this;
    }

    public Builder<T, R> processor(@NotNull BiFunction<TracingContext, T, R> processor) {
      this.processor = processor;
      return this;
    }

    public Builder<T, R> defaultResult(@NotNull Supplier<R> defaultResult) {
      this.defaultResult = defaultResult;
      return this;
    }

    public ItemDesignatorProcessor<T, R> build() {
      return new ItemDesignatorProcessor<>(name, parser, processor, defaultResult);
    }
  }
}
