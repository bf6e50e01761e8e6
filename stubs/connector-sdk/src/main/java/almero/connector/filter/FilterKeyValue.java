// Stand-in for the catalog host's connector SDK (plain stand-in, not the real SDK).
package almero.connector.filter;

import lombok.Value;

/**
 * A key and its value in an item to filter.
 */
@Value(staticConstructor = "of")
public class FilterKeyValue {
    FilterKey key;
    FilterValue value;
}
