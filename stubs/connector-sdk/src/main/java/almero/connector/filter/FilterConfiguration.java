// Stand-in for the catalog host's connector SDK (plain stand-in, not the real SDK).
package almero.connector.filter;

import java.util.UUID;

import almero.connector.config.ConfigPropertyKey;
import almero.connector.jdk.ConnectorBuilders;
import almero.connector.source.StringSourceConnectionConfigurationProperty;

/**
 * The "filter" setting of the configuration form.
 */
public final class FilterConfiguration {

    private static final StringSourceConnectionConfigurationProperty FILTER = ConnectorBuilders.stringConfig(
            UUID.nameUUIDFromBytes("filter".getBytes()), ConfigPropertyKey.of("filter"), "Filter");

    private FilterConfiguration() {
    }

    public static StringSourceConnectionConfigurationProperty filterConf() {
        return FILTER;
    }
}
