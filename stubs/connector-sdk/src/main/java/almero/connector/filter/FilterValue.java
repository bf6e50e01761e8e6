// Stand-in for the catalog host's connector SDK (plain stand-in, not the real SDK).
package almero.connector.filter;

import lombok.Value;

/**
 * A value a filter compares.
 */
@Value
public class FilterValue {
    String text;

    public static FilterValue text(String text) {
        return new FilterValue(text);
    }

    @Override
    public String toString() {
        return "'" + text.replace("'", "''") + "'";
    }
}
