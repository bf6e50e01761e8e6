// Stand-in for the catalog host's connector SDK (plain stand-in, not the real SDK).
package almero.connector.jdk;

import lombok.Value;

/**
 * One tag of a tags metadata value.
 */
@Value
public class TagValue {
    String value;

    @Override
    public String toString() {
        return value;
    }
}
