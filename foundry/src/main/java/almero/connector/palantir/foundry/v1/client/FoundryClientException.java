/*
 * Unchecked exception that FoundryClient throws when a paged listing request fails or returns no
 * body.
 */
package almero.connector.palantir.foundry.v1.client;

public class FoundryClientException extends RuntimeException {
  public FoundryClientException(String message) {
    super(message);
  }

  public FoundryClientException(String message, Throwable cause) {
    super(message, cause);
  }
}
