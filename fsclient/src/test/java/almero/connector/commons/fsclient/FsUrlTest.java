/*
 * Checks how FsUrl.parse sorts a string into a file, bucket or ADLS2 URL, and the root, bucket,
 * host, container and path it extracts. It also checks that each malformed input throws
 * IllegalArgumentException. The last test covers the FsPath rules: parsing drops empty components,
 * relativize compares whole components, and resolve and prefix work on component lists.
 */
package almero.connector.commons.fsclient;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;

/** FS-1 and the path rules the clients rest on. */
class FsUrlTest {

  @Test
  void filePaths() {
    FileFsUrl url = (FileFsUrl) FsUrl.parse("/tmp/x");
    assertEquals("/", url.root());
    assertEquals(List.of("tmp", "x"), url.path().path());
    // resolve appends the name as a new component, giving /tmp/x/y.csv.
    assertEquals(Path.of("/tmp/x/y.csv"), ((FileFsUrl) url.resolve("y.csv")).toFilePath());
    assertEquals(Path.of("/tmp/x"), ((FileFsUrl) FsUrl.parse("file:///tmp/x")).toFilePath());
    // A colon after a slash is part of a file name, not a scheme.
    assertEquals(Path.of("/tmp/run:1/x"), ((FileFsUrl) FsUrl.parse("/tmp/run:1/x")).toFilePath());
  }

  @Test
  void buckets() {
    BucketFsUrl s3 = (BucketFsUrl) FsUrl.parse("s3://bucket/dir/rids.txt");
    assertEquals(FsName.S3, s3.fsName());
    assertEquals("bucket", s3.bucket());
    assertEquals("dir/rids.txt", s3.path().toString());
    assertEquals("s3://bucket/dir/rids.txt", s3.toString());
    BucketFsUrl gs = (BucketFsUrl) FsUrl.parse("gs://bucket");
    assertEquals(FsName.GS, gs.fsName());
    assertTrue(gs.path().isEmpty());
  }

  @Test
  void adls2() {
    Adls2FsUrl dfs = (Adls2FsUrl) FsUrl.parse("https://acct.dfs.core.windows.net/cont/dir/rids.txt");
    assertEquals("acct.dfs.core.windows.net", dfs.host());
    assertEquals("cont", dfs.container());
    assertEquals("dir/rids.txt", dfs.path().toString());
    Adls2FsUrl blob = (Adls2FsUrl) FsUrl.parse("https://acct.blob.core.windows.net/cont");
    assertEquals("cont", blob.container());
    assertTrue(blob.path().isEmpty());
  }

  @Test
  void parseErrors() {
    // FsUrl.parse should reject each of these strings; the url passed as the message names the one
    // that did not throw.
    for (String url : List.of(":x", "s3:///key", "ftp://h/x", "https:/c/x", "https://example.com/c/x",
        "https://acct.dfs.core.windows.net/", "s3://b/a b", "file:relative")) {
      assertThrows(IllegalArgumentException.class, () -> FsUrl.parse(url), url);
    }
  }

  @Test
  void relativizeAndResolve() {
    FsPath dir = ((BucketFsUrl) FsUrl.parse("s3://b/a/b")).path();
    assertEquals(FsPath.of("c.txt"), dir.relativize(FsPath.of("a/b/c.txt")));
    // FsPath.of drops the empty components, so "/a//b/d/e.txt/" becomes a, b, d, e.txt, and
    // removing a, b leaves d/e.txt.
    assertEquals("d/e.txt", dir.relativize(FsPath.of("/a//b/d/e.txt/")).toString());
    // "a/bc" begins with the text "a/b" but not with its components a and b, so relativize rejects
    // it.
    assertThrows(IllegalArgumentException.class, () -> dir.relativize(FsPath.of("a/bc/d.txt")));
    // A path shorter than the base cannot lie under it, so relativize throws.
    assertThrows(IllegalArgumentException.class, () -> dir.relativize(FsPath.of("a")));
    // The trailing slash of "c/" gives an empty component that is dropped, so a/b then c then d
    // yields a/b/c/d.
    assertEquals("a/b/c/d", dir.resolve("c/").resolve(FsPath.of("d")).toString());
    assertEquals(FsPath.of("a"), dir.prefix(1));
  }
}
