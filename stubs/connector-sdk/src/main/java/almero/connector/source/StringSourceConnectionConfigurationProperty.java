// Stand-in for the catalog host's connector SDK (plain stand-in, not the real SDK).
package almero.connector.source;

import java.util.UUID;

import lombok.Value;

import almero.connector.config.ConfigPropertyKey;

/**
 * A text setting of the connector's configuration form.
 */
@Value
public class StringSourceConnectionConfigurationProperty {
    UUID uuid;
    ConfigPropertyKey key;
    String label;
}
