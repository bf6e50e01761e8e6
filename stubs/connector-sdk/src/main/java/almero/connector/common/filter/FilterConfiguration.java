// Stand-in for the catalog host's connector SDK (plain stand-in, not the real SDK).
package almero.connector.common.filter;

import java.util.Map;

import lombok.Value;

import almero.connector.filter.Filter;
import almero.connector.filter.FilterItem;
import almero.connector.filter.FilterKey;
import almero.connector.filter.FilterKeyValue;
import almero.connector.filter.FilterParser;
import almero.connector.filter.FilterValue;

/**
 * The compiled "filter" setting (second generation), same grammar as {@link FilterParser}; any key
 * may be tested.
 */
@Value
public class FilterConfiguration {

    public static final String FILTER_KEY = "filter";

    Filter filter;

    /**
     * @throws IllegalArgumentException when the text does not follow the grammar
     */
    public static FilterConfiguration of(String text) {
        return new FilterConfiguration(FilterParser.of().compile(text));
    }

    /**
     * Whether an item with these key values passes the filter.
     */
    public boolean accepts(Map<String, String> values) {
        return filter.matches(FilterItem.of(values.entrySet().stream()
                .map(e -> FilterKeyValue.of(FilterKey.of(e.getKey()), FilterValue.text(e.getValue())))
                .toArray(FilterKeyValue[]::new)));
    }
}
