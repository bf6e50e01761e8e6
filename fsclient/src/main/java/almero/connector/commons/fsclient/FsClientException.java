package almero.connector.commons.fsclient;

/** Unchecked failure of a {@link FsClient} operation. */
public class FsClientException extends RuntimeException {

  public FsClientException(String message) {
    super(message);
  }

  public FsClientException(String message, Throwable cause) {
    super(message, cause);
  }
}
