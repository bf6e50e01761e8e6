/*
 * Unchecked exception carrying only a message, so callers need not declare or catch it.
 */
package almero.connector.palantir.foundry.v2;

public class FoundrySamplerExeption extends RuntimeException {
    public FoundrySamplerExeption(final String message) {
        super(message);
    }
}
