// Stand-in for the catalog host's connector SDK (plain stand-in, not the real SDK).
package almero.connector;

import org.pf4j.ExtensionPoint;

import almero.connector.exception.InvalidConfigurationException;
import almero.connector.inventory.InventoryConnection;

/**
 * Second generation connector, found by the host as a PF4J extension.
 */
public interface Connector extends ExtensionPoint {

    String getConnectorId();

    /**
     * A connection for the settings a user entered; it may also be a
     * {@link almero.connector.datasampling.DataSampleConnection}.
     */
    InventoryConnection newConnection(ConnectionConfiguration configuration) throws InvalidConfigurationException;
}
