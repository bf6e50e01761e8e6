package almero.connector.commons.fsclient;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

/**
 * FsUrl implementation for bucket based filesystems. They are composed of the bucket and the path
 * to the file.
 */
public class BucketFsUrl extends FsUrl {
  private final FsName fsName;
  private final String bucket;

  BucketFsUrl(@NotNull FsName fsName, @NotNull String bucket, @NotNull FsPath path) {
    super(path);

    this.fsName = fsName;
    this.bucket = bucket;
  }

  @Override
  public FsName fsName() {
    return fsName;
  }

  public String bucket() {
    return bucket;
  }

  @Override
  FsUrl withPath(FsPath path) {
    return new BucketFsUrl(Objects.requireNonNull(fsName), Objects.requireNonNull(bucket), Objects.requireNonNull(path));
  }

  @Override
  public String toString() {
    return fsName.protocol() + "://" + bucket + "/" + path().toString();
  }
}
