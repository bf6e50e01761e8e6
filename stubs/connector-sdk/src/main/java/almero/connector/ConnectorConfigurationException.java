// Stand-in for the catalog host's connector SDK (plain stand-in, not the real SDK).
package almero.connector;

import lombok.Getter;

import almero.connector.source.StringSourceConnectionConfigurationProperty;

/**
 * Unusable connector settings (first generation).
 */
@Getter
public class ConnectorConfigurationException extends RuntimeException {

    private final StringSourceConnectionConfigurationProperty property;

    public ConnectorConfigurationException(String message) {
        super(message);
        this.property = null;
    }

    public ConnectorConfigurationException(StringSourceConnectionConfigurationProperty property, String message, Throwable cause) {
        super(message, cause);
        this.property = property;
    }
}
