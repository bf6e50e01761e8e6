// Stand-in for the catalog host's connector SDK (plain stand-in, not the real SDK).
package almero.connector.property;

import lombok.Value;

/**
 * A property holding one text.
 */
@Value
public class StringPropertyDefinition implements PropertyDefinition {
    String label;

    @Override
    public String toString() {
        return label;
    }
}
