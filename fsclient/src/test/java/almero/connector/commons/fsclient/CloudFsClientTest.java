package almero.connector.commons.fsclient;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import almero.connector.MapConnectionConfiguration;
import almero.connector.commons.log.TracingContext;

/**
 * FS-2 on cloud URLs: {@link CompositeFsClient} lists a folder and reads files of S3 (S3Proxy), Google
 * Cloud Storage and ADLS2 (the storage stand-in). Both servers run as child JVMs on the classpath of
 * stubs/storage-server ({@code storage.server.dir}), so their libraries never meet the SDKs here. The
 * stand-in writes into {@code storage.work.dir} the hosts file and trust store that the surefire
 * argLine points this JVM at.
 */
class CloudFsClientTest {
  private static final Path SERVER_DIR = Path.of(System.getProperty("storage.server.dir"));
  private static final Path WORK = Path.of(System.getProperty("storage.work.dir"));
  private static final TracingContext CTX = TracingContext.newConnector("cloud-test");
  private static final List<Process> servers = new ArrayList<>();
  private static final Map<String, String> settings = new HashMap<>();

  @TempDir static Path data;

  @BeforeAll
  static void startServers() throws Exception {
    // bucket1/dirx/c.txt shares the "dir" prefix but lies outside the listed folder.
    write("bucket1/dir/a.txt", "alpha");
    write("bucket1/dir/sub/b.txt", "beta");
    write("bucket1/dirx/c.txt", "gamma");
    Files.createDirectories(WORK);

    int s3Port;
    try (ServerSocket socket = new ServerSocket(0)) {
      s3Port = socket.getLocalPort();
    }
    Path s3Properties = Files.writeString(WORK.resolve("s3proxy.properties"),
        "s3proxy.endpoint=http://127.0.0.1:" + s3Port + "\n"
            + "s3proxy.authorization=none\n"
            + "s3proxy.ignore-unknown-headers=true\n"
            + "jclouds.provider=filesystem\n"
            + "jclouds.filesystem.basedir=" + data + "\n");
    Process s3 = start("s3proxy", "org.gaul.s3proxy.Main", "--properties", s3Properties.toString());
    Process storage = start("storage", "almero.connector.stubs.storage.StorageServer",
        data.toString(), WORK.toString(), "standin", "443");
    // The first start of the stand-in runs keytool, hence the long wait.
    awaitLog(s3, "s3proxy", "Started Server");
    awaitLog(storage, "storage", "storage stand-in on");

    // The endpoint must be an IP address, so that the SDK uses path-style requests.
    settings.put("connection.aws.url", "http://127.0.0.1:" + s3Port);
    settings.put("connection.aws.access_key_id", "local");
    settings.put("connection.aws.secret_access_key", "local");
    settings.put("connection.aws.region", "us-east-1");
    Properties standIn = new Properties();
    try (Reader in = Files.newBufferedReader(WORK.resolve("settings.properties"))) {
      standIn.load(in);
    }
    standIn.forEach((key, value) -> settings.put((String) key, (String) value));
  }

  @AfterAll
  static void stopServers() throws InterruptedException {
    for (Process server : servers) {
      server.destroy();
      server.waitFor();
    }
  }

  @Test
  void s3() throws IOException {
    check(FsName.S3, "s3://bucket1/dir");
  }

  @Test
  void gs() throws IOException {
    check(FsName.GS, "gs://bucket1/dir");
  }

  @Test
  void adls2() throws IOException {
    check(FsName.ADLS2, "https://standin.dfs.core.windows.net/bucket1/dir");
  }

  /** Lists the folder, reads a file of a sub-folder and opens a missing file through one filesystem. */
  private static void check(FsName fsName, String folder) throws IOException {
    var configuration = new MapConnectionConfiguration("cloud-test", "cloud-test", settings);
    try (var client =
        CompositeFsClient.create(CompositeConfig.parse(CTX, configuration, EnumSet.of(fsName)))) {
      // S3Proxy's filesystem store and ADLS2 also list the sub-folder itself ("sub"): only files count.
      Set<String> files = client.listFiles(CTX, FsUrl.parse(folder))
          .map(FsPath::toString)
          .filter(name -> name.endsWith(".txt"))
          .collect(Collectors.toSet());
      assertEquals(Set.of("a.txt", "sub/b.txt"), files);

      try (InputStream in = client.inputStream(CTX, FsUrl.parse(folder + "/sub/b.txt"))) {
        assertNotNull(in);
        assertEquals("beta", new String(in.readAllBytes(), StandardCharsets.UTF_8));
      }
      assertNull(client.inputStream(CTX, FsUrl.parse(folder + "/missing.txt")));
    }
  }

  private static void write(String name, String content) throws IOException {
    Path file = data.resolve(name);
    Files.createDirectories(file.getParent());
    Files.writeString(file, content);
  }

  /** Starts a main class on the classpath of stubs/storage-server; its output goes to WORK/name.log. */
  private static Process start(String name, String mainClass, String... args) throws IOException {
    Path classpathFile = SERVER_DIR.resolve("target/classpath.txt");
    assertTrue(Files.exists(classpathFile), classpathFile + " is missing: mvn install stubs/storage-server");
    List<String> command = new ArrayList<>(List.of(
        Path.of(System.getProperty("java.home"), "bin", "java").toString(), "-cp",
        SERVER_DIR.resolve("target/classes") + ":" + Files.readString(classpathFile).trim(),
        mainClass));
    command.addAll(List.of(args));
    Process process = new ProcessBuilder(command)
        .redirectErrorStream(true)
        .redirectOutput(WORK.resolve(name + ".log").toFile())
        .start();
    servers.add(process);
    return process;
  }

  /** Waits until the server's log shows {@code marker}; fails with the log if it stops or takes too long. */
  private static void awaitLog(Process process, String name, String marker) throws Exception {
    Path log = WORK.resolve(name + ".log");
    for (int i = 0; i < 1200; i++) {
      if (Files.readString(log).contains(marker)) {
        return;
      }
      if (!process.isAlive()) {
        break;
      }
      Thread.sleep(100);
    }
    fail(name + " did not start:\n" + Files.readString(log));
  }
}
