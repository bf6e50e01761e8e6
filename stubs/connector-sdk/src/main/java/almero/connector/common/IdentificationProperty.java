// Stand-in for the catalog host's connector SDK (plain stand-in, not the real SDK).
package almero.connector.common;

import lombok.Value;

/**
 * One named value of an item identifier.
 */
@Value(staticConstructor = "of")
public class IdentificationProperty {
    String name;
    String value;
}
