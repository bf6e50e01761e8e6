// Stand-in for the catalog host's connector SDK (plain stand-in, not the real SDK).
package almero.connector.filter;

import java.util.List;
import java.util.stream.Collectors;

/**
 * A compiled filter. {@link #always()} and {@link #never()} are singletons.
 */
public abstract class Filter {

    private static final Filter ALWAYS = new Constant(true);
    private static final Filter NEVER = new Constant(false);

    Filter() {
    }

    public static Filter always() {
        return ALWAYS;
    }

    public static Filter never() {
        return NEVER;
    }

    public abstract boolean matches(FilterItem item);

    private static final class Constant extends Filter {
        private final boolean value;

        Constant(boolean value) {
            this.value = value;
        }

        @Override
        public boolean matches(FilterItem item) {
            return value;
        }

        @Override
        public String toString() {
            return value ? "always" : "never";
        }
    }

    /**
     * key = 'text' or key != 'text'; an item without the key is unequal to every text.
     */
    static final class Comparison extends Filter {
        private final FilterKey key;
        private final boolean equal;
        private final FilterValue value;

        Comparison(FilterKey key, boolean equal, FilterValue value) {
            this.key = key;
            this.equal = equal;
            this.value = value;
        }

        @Override
        public boolean matches(FilterItem item) {
            return item.get(key).map(value::equals).orElse(false) == equal;
        }

        @Override
        public String toString() {
            return key + (equal ? " = " : " != ") + value;
        }
    }

    /**
     * All (and) or any (or) of the operands.
     */
    static final class Junction extends Filter {
        private final boolean all;
        private final List<Filter> operands;

        Junction(boolean all, List<Filter> operands) {
            this.all = all;
            this.operands = List.copyOf(operands);
        }

        @Override
        public boolean matches(FilterItem item) {
            return all ? operands.stream().allMatch(f -> f.matches(item)) : operands.stream().anyMatch(f -> f.matches(item));
        }

        @Override
        public String toString() {
            return operands.stream().map(f -> f instanceof Junction ? "(" + f + ")" : f.toString())
                    .collect(Collectors.joining(all ? " and " : " or "));
        }
    }
}
