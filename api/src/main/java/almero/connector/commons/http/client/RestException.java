package almero.connector.commons.http.client;

/**
 * A request of a {@link RestClient} that failed: the server could not be reached, answered with
 * an error status (other than 404), or sent a body that could not be read.
 */
public class RestException extends RuntimeException {

  public RestException(String message) {
    super(message);
  }

  public RestException(String message, Throwable cause) {
    super(message, cause);
  }
}
