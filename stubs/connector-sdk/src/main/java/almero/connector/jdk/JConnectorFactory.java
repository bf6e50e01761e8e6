// Stand-in for the catalog host's connector SDK (plain stand-in, not the real SDK).
package almero.connector.jdk;

import org.pf4j.ExtensionPoint;

import almero.connector.spi.SourceConnectorConfiguration;

/**
 * First generation connector factory, found by the host as a PF4J extension.
 */
public abstract class JConnectorFactory implements ExtensionPoint {

    /**
     * The connector's declaration: configuration form and technical metadata.
     */
    public abstract SourceConnectorConfiguration configuration();

    /**
     * A connector for the settings a user entered under the given connection name.
     */
    public abstract JDatasetWithSampleCollect newConnector(PropertyValueMap configuration, String name);
}
