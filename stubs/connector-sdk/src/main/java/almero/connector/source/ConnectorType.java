// Stand-in for the catalog host's connector SDK (plain stand-in, not the real SDK).
package almero.connector.source;

import lombok.Value;

/**
 * The kind of items a connector lists.
 */
@Value
public class ConnectorType {
    String name;

    public static ConnectorType dataset() {
        return new ConnectorType("dataset");
    }

    @Override
    public String toString() {
        return name;
    }
}
