/*
 * Unchecked exception carrying only a message, so callers need not declare it.
 */
package almero.connector.palantir.foundry.v1;

public class FoundrySamplerExeption extends RuntimeException {
    public FoundrySamplerExeption(String message) {
        super(message);
    }
}
