package almero.connector.commons.fsclient;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.util.stream.Stream;

import almero.connector.commons.log.SimpleLogger;
import almero.connector.commons.log.TracingContext;

/** FsClient implementation for the local filesystem. */
public final class FileFsClient extends FsClient {
  private static final SimpleLogger log = SimpleLogger.of(FileFsClient.class);

  /**
   * Lists the regular files under the folder and its sub-folders, relative to the folder. A
   * missing folder, or a url naming a file, gives no files.
   */
  @Override
  public Stream<FsPath> listFiles(TracingContext ctx, FsUrl url) {
    log.entry("fs_client_file_list_files").context(ctx).with("url", url).debug();

    var dir = checkUrl(ctx, url).toFilePath();
    if (!Files.isDirectory(dir)) {
      return Stream.empty();
    }
    try {
      // Files.walk is lazy: the folders are read as the returned stream is consumed.
      return Files.walk(dir)
          .filter(Files::isRegularFile)
          .map(file -> FsPath.of(dir.relativize(file)));
    } catch (IOException e) {
      throw log.entry("fs_client_file_list_files_failure")
          .context(ctx)
          .with("url", url)
          .exception(e, FsClientException::new);
    }
  }

  @Override
  public InputStream inputStream(TracingContext ctx, FsUrl url) {
    log.entry("fs_client_file_input_stream").context(ctx).with("url", url).debug();

    var file = checkUrl(ctx, url).toFilePath();
    try {
      return Files.newInputStream(file);
    } catch (NoSuchFileException e) {
      log.entry("fs_client_file_input_stream_no_such_file").context(ctx).with("url", url).debug();
      return null;
    } catch (IOException e) {
      throw log.entry("fs_client_file_input_stream_failure")
          .context(ctx)
          .with("url", url)
          .exception(e, FsClientException::new);
    }
  }

  private static FileFsUrl checkUrl(TracingContext ctx, FsUrl url) {
    if (!(url instanceof FileFsUrl)) {
      throw log.entry("fs_client_file_unsupported_url")
          .context(ctx)
          .with("url", url)
          .with("class", url.getClass().getName())
          .exception(IllegalArgumentException::new);
    }
    return (FileFsUrl) url;
  }

  @Override
  public void close() {
    // Nothing to close.
  }
}
