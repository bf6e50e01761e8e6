// Stand-in for the catalog host's connector SDK (plain stand-in, not the real SDK).
package almero.connector.exception;

/**
 * Unusable connection settings (second generation).
 */
public class InvalidConfigurationException extends RuntimeException {

    public InvalidConfigurationException(String message) {
        super(message);
    }

    public InvalidConfigurationException(String message, Throwable cause) {
        super(message, cause);
    }
}
