// Stand-in for the catalog host's connector SDK (plain stand-in, not the real SDK).
package almero.connector.sample;

import lombok.Value;

/**
 * A sampled column: its name and type.
 */
@Value
public class SampleField {
    String name;
    SampleFieldType type;
}
