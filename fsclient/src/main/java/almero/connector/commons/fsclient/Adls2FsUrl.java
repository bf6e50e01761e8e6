package almero.connector.commons.fsclient;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

/**
 * FsUrl implementation for ADLS2 filesystems. They are composed of the host, the container and the
 * path to the file.
 */
public class Adls2FsUrl extends FsUrl {

  @NotNull private final String host;
  @NotNull private final String container;

  Adls2FsUrl(@NotNull String host, @NotNull String container, @NotNull FsPath path) {
    super(path);

    this.host = host;
    this.container = container;
  }

  @Override
  public FsName fsName() {
    return FsName.ADLS2;
  }

  public String host() {
    return host;
  }

  public String container() {
    return container;
  }

  @Override
  FsUrl withPath(FsPath path) {
    return new Adls2FsUrl(Objects.requireNonNull(host), Objects.requireNonNull(container), Objects.requireNonNull(path));
  }

  @Override
  public String toString() {
    return "https://" + host + "/" + container + "/" + path().toString();
  }
}
