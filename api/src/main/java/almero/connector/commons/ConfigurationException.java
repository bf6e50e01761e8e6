package almero.connector.commons;

import lombok.Getter;

/**
 * A setting of the connection has an unusable value.
 */
@Getter
public class ConfigurationException extends RuntimeException {
  /** The key of the setting, e.g. {@code connection.aws.url}. */
  private final String property;

  public ConfigurationException(String property, String message, Throwable cause) {
    super(message, cause);
    this.property = property;
  }
}
