package almero.connector.commons;

/**
 * The scanner handed an argument the connector cannot use.
 */
public class InvalidScannerArgumentException extends RuntimeException {
  public InvalidScannerArgumentException(String message) {
    super(message);
  }
}
