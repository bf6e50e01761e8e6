package almero.connector.commons.zeepath;

/**
 * A path the connector cannot read.
 */
public class InvalidZeePathException extends RuntimeException {
  public InvalidZeePathException(String message) {
    super(message);
  }
}
