// Stand-in for the catalog host's connector SDK (plain stand-in, not the real SDK).
package almero.connector.filter;

import java.util.List;
import java.util.Optional;

import lombok.Value;

/**
 * The values of one item, as a filter sees them.
 */
@Value
public class FilterItem {
    List<FilterKeyValue> values;

    public static FilterItem of(FilterKeyValue... values) {
        return new FilterItem(List.of(values));
    }

    Optional<FilterValue> get(FilterKey key) {
        return values.stream().filter(v -> v.getKey().equals(key)).map(FilterKeyValue::getValue).findFirst();
    }
}
