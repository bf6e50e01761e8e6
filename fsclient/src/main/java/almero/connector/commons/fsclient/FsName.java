package almero.connector.commons.fsclient;

/** The filesystems handled by the clients of this package. */
public enum FsName {
  FILE("file"),
  S3("s3"),
  GS("gs"),
  ADLS2("https");

  private final String protocol;

  FsName(String protocol) {
    this.protocol = protocol;
  }

  /** Returns the URL scheme of this filesystem, e.g. <code>s3</code>. */
  public String protocol() {
    return protocol;
  }
}
