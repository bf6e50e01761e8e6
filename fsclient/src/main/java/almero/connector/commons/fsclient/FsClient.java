package almero.connector.commons.fsclient;

import java.io.Closeable;
import java.io.InputStream;
import java.util.stream.Stream;

import org.jetbrains.annotations.Nullable;

import almero.connector.commons.log.TracingContext;

/** Client reading the files of a filesystem through {@link FsUrl}. */
public abstract class FsClient implements Closeable {

  /**
   * Lists the files under a folder, recursively.
   *
   * @param ctx the tracing context.
   * @param url the folder url.
   * @return the paths of the files, relative to the folder.
   */
  public abstract Stream<FsPath> listFiles(TracingContext ctx, FsUrl url);

  /**
   * Opens a file.
   *
   * @param ctx the tracing context.
   * @param url the file url.
   * @return the content of the file, or null when the file does not exist.
   */
  @Nullable
  public abstract InputStream inputStream(TracingContext ctx, FsUrl url);

  @Override
  public abstract void close();
}
