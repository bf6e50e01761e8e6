/*
 * Checks listing and reading on the local file system through a client built from an empty
 * settings map with only FILE enabled. A temp folder gets a top-level file, a file two folders
 * down and an empty folder. The test expects listing to return paths relative to the listed root
 * and to skip folders. It expects a missing folder to list nothing and a missing file to open as
 * null. An s3 URL should throw IllegalArgumentException, since S3 is not among the enabled
 * filesystems.
 */
package almero.connector.commons.fsclient;

import static org.junit.jupiter.api.Assertions.*;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.EnumSet;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import almero.connector.MapConnectionConfiguration;
import almero.connector.commons.log.TracingContext;

/** FS-2 on the local file system. */
class CompositeFsClientTest {
  private static final TracingContext CTX = TracingContext.inventory("test");

  @Test
  void listsAndReadsFiles(@TempDir Path dir) throws Exception {
    Files.writeString(dir.resolve("rids.txt"), "ri.a\nri.b\n");
    Files.createDirectories(dir.resolve("sub/deeper"));
    Files.writeString(dir.resolve("sub/deeper/more.txt"), "ri.c");
    // This folder holds no file, so it must not show up in the listing.
    Files.createDirectories(dir.resolve("empty"));

    CompositeConfig config = CompositeConfig.parse(CTX, new MapConnectionConfiguration("n", "c", Map.of()),
        EnumSet.of(FsName.FILE));
    try (CompositeFsClient client = CompositeFsClient.create(config)) {
      FsUrl root = FsUrl.parse(dir.toString());
      try (Stream<FsPath> files = client.listFiles(CTX, root)) {
        assertEquals(Set.of("rids.txt", "sub/deeper/more.txt"),
            files.map(FsPath::toString).collect(Collectors.toSet()));
      }
      // A folder that does not exist is expected to list no paths rather than throw.
      assertEquals(0, client.listFiles(CTX, root.resolve("missing")).count());

      // This URL is parsed from the folder's file: URI while the others use the bare path, so both
      // forms are expected to reach the same file.
      try (InputStream in = client.inputStream(CTX, FsUrl.parse(dir.toUri().toString()).resolve("sub/deeper/more.txt"))) {
        assertEquals("ri.c", new String(in.readAllBytes(), StandardCharsets.UTF_8));
      }
      assertNull(client.inputStream(CTX, root.resolve("missing.txt")));
      assertThrows(IllegalArgumentException.class, () -> client.inputStream(CTX, FsUrl.parse("s3://b/k")));
    }
  }
}
