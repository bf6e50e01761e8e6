/*
 * Decides whether a collection name passes the user's filter. The factory compiles the filter text
 * into a Filter and wraps it here, or uses always() when no filter is set. collectionFilter then
 * tests single collection values against it and logs each decision at debug level.
 */
package almero.connector.palantir.foundry.v1;

import java.util.StringJoiner;

import org.jetbrains.annotations.NotNull;

import almero.connector.commons.log.SimpleLogger;
import almero.connector.commons.log.TracingContext;
import almero.connector.filter.Filter;
import almero.connector.filter.FilterItem;
import almero.connector.filter.FilterKey;
import almero.connector.filter.FilterKeyValue;
import almero.connector.filter.FilterValue;

public class FoundryFilter {

    public static final FilterKey COLLECTION_KEY = FilterKey.of("collection");

    private static final SimpleLogger log = SimpleLogger.of(FoundryFilter.class);

    @NotNull
    private final Filter filter;

    public FoundryFilter(@NotNull Filter filter) {
        this.filter = filter;
    }

    public static FoundryFilter of(Filter filter) {
        return new FoundryFilter(filter);
    }

    public static FoundryFilter always() {
        return new FoundryFilter(Filter.always());
    }

    /**
     * Filters equal to always() or never() are settled without building a filter item. Any other
     * filter is matched against an item holding one key-value pair: for value "sales" that is
     * collection = "sales".
     */
    public boolean collectionFilter(TracingContext ctx, String value) {
        boolean match;

        if (filter.equals(Filter.always()))
            match = true;
        else if (filter.equals(Filter.never()))
            match = false;
        else
            match = filter.matches(FilterItem.of(FilterKeyValue.of(COLLECTION_KEY, FilterValue.text(value))));

        // The log key tells whether this collection was kept or dropped, and the entry also
        // records the value and the filter.
        String entry = match ? "collection_filter_include" : "collection_filter_exclude";
        log.entry(entry).context(ctx).with("value", value).with("filter", this).debug();
        return match;
    }

    @Override
    public String toString() {
        return new StringJoiner(", ", FoundryFilter.class.getSimpleName() + "[", "]")
                .add("filter=" + filter)
                .toString();
    }
}
