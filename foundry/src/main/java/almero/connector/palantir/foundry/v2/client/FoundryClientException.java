/*
 * Unchecked exception the Foundry client throws when a paged listing fails or returns no body.
 */
package almero.connector.palantir.foundry.v2.client;

public class FoundryClientException extends RuntimeException {

    public FoundryClientException(String message) {
        super(message);
    }

    public FoundryClientException(String message, Throwable cause) {
        super(message, cause);
    }
}
