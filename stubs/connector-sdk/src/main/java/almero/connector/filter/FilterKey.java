// Stand-in for the catalog host's connector SDK (plain stand-in, not the real SDK).
package almero.connector.filter;

import lombok.Value;

/**
 * A key a filter may test.
 */
@Value(staticConstructor = "of")
public class FilterKey {
    String name;

    @Override
    public String toString() {
        return name;
    }
}
