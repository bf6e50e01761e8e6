package almero.connector.commons.itemdesignator;

/**
 * An item designator the connector cannot read.
 */
public class InvalidItemDesignatorException extends RuntimeException {
  public InvalidItemDesignatorException(String message) {
    super(message);
  }
}
