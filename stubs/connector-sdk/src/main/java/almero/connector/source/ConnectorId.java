// Stand-in for the catalog host's connector SDK (plain stand-in, not the real SDK).
package almero.connector.source;

import lombok.Value;

/**
 * The identifier of a connector.
 */
@Value
public class ConnectorId {
    String id;

    @Override
    public String toString() {
        return id;
    }
}
