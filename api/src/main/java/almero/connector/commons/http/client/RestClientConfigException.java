package almero.connector.commons.http.client;

/**
 * Settings with which no HTTP client can be built: a missing or malformed URL, an unreadable
 * trust store, missing OAuth2 credentials.
 */
public class RestClientConfigException extends RuntimeException {

  public RestClientConfigException(String message) {
    super(message);
  }

  public RestClientConfigException(String message, Throwable cause) {
    super(message, cause);
  }
}
