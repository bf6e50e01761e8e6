package almero.connector.palantir.foundry.v2;

/**
 * Unchecked, so it can be thrown from stream pipelines and logger-built exceptions without a
 * throws clause.
 */
public class FoundryException extends RuntimeException {

    public FoundryException(final String message) {
        super(message);
    }

    public FoundryException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
