// Stand-in for Google Cloud Storage (JSON API at storage.googleapis.com, plus the service-account
// token endpoint) and for Azure Data Lake Storage Gen2 (<account>.dfs.core.windows.net and the blob
// endpoint <account>.blob.core.windows.net the ADLS2 client also calls). Not the real services: it
// serves, read-only and without checking credentials, only the calls GsFsClient and Adls2FsClient
// make, from a folder whose first-level subfolders are the buckets / filesystems.
package almero.connector.stubs.storage;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * HTTPS server on 127.0.0.1 that answers for the Google Cloud Storage and ADLS2 host names.
 *
 * <p>Usage: {@code StorageServer <data-folder> <work-folder> [account] [port]}. On first start it
 * writes into the work folder a self-signed key store ({@code server.p12}), the matching trust store
 * ({@code truststore.p12}, password {@code changeit}), a JVM hosts file ({@code hosts}), a generated
 * service-account key ({@code gcs-key.json}, its {@code token_uri} pointing here) and the connection
 * settings to use ({@code settings.properties}). The clients reach it with
 * {@code -Djdk.net.hosts.file=<work>/hosts -Djavax.net.ssl.trustStore=<work>/truststore.p12
 * -Djavax.net.ssl.trustStorePassword=changeit}; the port must be 443 for Google Cloud Storage.
 * The system property {@code storage.pageSize} (default 1000) sets the listing page size.
 */
public final class StorageServer {
  private static final String PASSWORD = "changeit";
  private static final String PROJECT = "stand-in-project";
  private static final int PAGE_SIZE = Integer.getInteger("storage.pageSize", 1000);
  private static final ObjectMapper JSON = new ObjectMapper();
  private static final DateTimeFormatter RFC_1123 =
      DateTimeFormatter.RFC_1123_DATE_TIME.withZone(ZoneOffset.UTC);

  private final Path root;

  private StorageServer(Path root) {
    this.root = root;
  }

  public static void main(String[] args) throws Exception {
    if (args.length < 2) {
      System.err.println("usage: StorageServer <data-folder> <work-folder> [account] [port]");
      System.exit(2);
    }
    Path root = Path.of(args[0]).toAbsolutePath();
    Path work = Files.createDirectories(Path.of(args[1]).toAbsolutePath());
    String account = args.length > 2 ? args[2] : "standin";
    int port = args.length > 3 ? Integer.parseInt(args[3]) : 443;
    prepare(work, account, port);

    KeyStore keyStore = KeyStore.getInstance("PKCS12");
    try (InputStream in = Files.newInputStream(work.resolve("server.p12"))) {
      keyStore.load(in, PASSWORD.toCharArray());
    }
    KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
    kmf.init(keyStore, PASSWORD.toCharArray());
    SSLContext ssl = SSLContext.getInstance("TLS");
    ssl.init(kmf.getKeyManagers(), null, null);

    HttpsServer server =
        HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
    server.setHttpsConfigurator(new HttpsConfigurator(ssl));
    server.setExecutor(Executors.newCachedThreadPool());
    server.createContext("/", new StorageServer(root)::handle);
    server.start();
    System.out.println("storage stand-in on https://127.0.0.1:" + port + " serving " + root);
  }

  /** Writes the key and trust stores, the hosts file, the service-account key and the settings. */
  private static void prepare(Path work, String account, int port) throws Exception {
    String dfs = account + ".dfs.core.windows.net";
    String blob = account + ".blob.core.windows.net";
    Path keyStore = work.resolve("server.p12");
    if (!Files.exists(keyStore)) {
      String san = "dns:storage.googleapis.com,dns:oauth2.googleapis.com,dns:" + dfs + ",dns:" + blob
          + ",dns:localhost,ip:127.0.0.1";
      keytool("-genkeypair", "-alias", "server", "-keyalg", "RSA", "-keysize", "2048",
          "-validity", "3650", "-dname", "CN=storage stand-in", "-ext", "SAN=" + san,
          "-keystore", keyStore.toString(), "-storetype", "PKCS12", "-storepass", PASSWORD);
      Path cert = work.resolve("server.crt");
      keytool("-exportcert", "-rfc", "-alias", "server", "-file", cert.toString(),
          "-keystore", keyStore.toString(), "-storepass", PASSWORD);
      keytool("-importcert", "-noprompt", "-alias", "server", "-file", cert.toString(),
          "-keystore", work.resolve("truststore.p12").toString(), "-storetype", "PKCS12",
          "-storepass", PASSWORD);
    }
    Files.writeString(work.resolve("hosts"),
        "127.0.0.1 localhost storage.googleapis.com oauth2.googleapis.com " + dfs + " " + blob + "\n");

    Path jsonKey = work.resolve("gcs-key.json");
    if (!Files.exists(jsonKey)) {
      KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
      generator.initialize(2048);
      String pem = "-----BEGIN PRIVATE KEY-----\n"
          + Base64.getMimeEncoder(64, "\n".getBytes(StandardCharsets.US_ASCII))
              .encodeToString(generator.generateKeyPair().getPrivate().getEncoded())
          + "\n-----END PRIVATE KEY-----\n";
      ObjectNode key = JSON.createObjectNode()
          .put("type", "service_account")
          .put("project_id", PROJECT)
          .put("private_key_id", "stand-in-key")
          .put("private_key", pem)
          .put("client_email", "stand-in@" + PROJECT + ".iam.gserviceaccount.com")
          .put("client_id", "100000000000000000000")
          .put("token_uri", "https://localhost:" + port + "/token");
      JSON.writerWithDefaultPrettyPrinter().writeValue(jsonKey.toFile(), key);
    }
    // Any base64 key is accepted: the stand-in checks no signature.
    String accountKey = Base64.getEncoder().encodeToString(
        ("stand-in key for " + account).getBytes(StandardCharsets.US_ASCII));
    Files.writeString(work.resolve("settings.properties"),
        "connection.google_cloud.json_key=" + jsonKey.toUri() + "\n"
            + "connection.google_cloud.project_id=" + PROJECT + "\n"
            + "connection.azure.account_name=" + account + "\n"
            + "connection.azure.account_key=" + accountKey + "\n");
  }

  private static void keytool(String... args) throws Exception {
    String keytool = Path.of(System.getProperty("java.home"), "bin", "keytool").toString();
    Process process = new ProcessBuilder(Stream.concat(Stream.of(keytool), Stream.of(args))
        .collect(Collectors.toList())).inheritIO().start();
    if (process.waitFor() != 0) {
      throw new IllegalStateException("keytool " + args[0] + " failed");
    }
  }

  private void handle(HttpExchange exchange) throws IOException {
    String host = exchange.getRequestHeaders().getFirst("Host");
    host = host == null ? "" : host.replaceFirst(":\\d+$", "");
    System.out.println(exchange.getRequestMethod() + " " + host + " " + exchange.getRequestURI());
    try {
      if (exchange.getRequestURI().getPath().equals("/token")) {
        token(exchange);
      } else if (host.endsWith(".core.windows.net")) {
        azure(exchange, host.endsWith(".dfs.core.windows.net"));
      } else {
        google(exchange);
      }
    } catch (RuntimeException e) {
      e.printStackTrace();
      send(exchange, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
    } finally {
      exchange.close();
    }
  }

  // --- Service-account token endpoint ---

  private void token(HttpExchange exchange) throws IOException {
    Map<String, String> form = parseQuery(
        new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
    if (!"urn:ietf:params:oauth:grant-type:jwt-bearer".equals(form.get("grant_type"))
        || form.get("assertion") == null) {
      sendJson(exchange, 400, JSON.createObjectNode().put("error", "unsupported_grant_type"));
      return;
    }
    sendJson(exchange, 200, JSON.createObjectNode()
        .put("access_token", "stand-in-token")
        .put("expires_in", 3600)
        .put("token_type", "Bearer"));
  }

  // --- Google Cloud Storage JSON API ---

  private void google(HttpExchange exchange) throws IOException {
    // Raw path: object names come percent-encoded, "/" as %2F.
    String[] parts = exchange.getRequestURI().getRawPath().split("/", -1);
    Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
    int at = parts.length > 1 && parts[1].equals("download") ? 2 : 1;
    // storage/v1/b/{bucket}/o[/{object}]
    if (parts.length < at + 5 || !parts[at].equals("storage") || !parts[at + 2].equals("b")
        || !parts[at + 4].equals("o")) {
      googleError(exchange, 404, "Not Found");
      return;
    }
    String bucket = decode(parts[at + 3]);
    Path bucketDir = child(root, bucket);
    if (bucketDir == null || !Files.isDirectory(bucketDir)) {
      googleError(exchange, 404, "The specified bucket does not exist.");
      return;
    }
    if (parts.length == at + 5) {
      googleList(exchange, bucket, bucketDir, query);
      return;
    }
    String name = decode(String.join("/", List.of(parts).subList(at + 5, parts.length)));
    Path file = child(bucketDir, name);
    if (file == null || !Files.isRegularFile(file)) {
      googleError(exchange, 404, "No such object: " + bucket + "/" + name);
      return;
    }
    if ("media".equals(query.get("alt"))) {
      long size = Files.size(file);
      var headers = exchange.getResponseHeaders();
      headers.set("x-goog-generation", String.valueOf(generation(file)));
      headers.set("x-goog-metageneration", "1");
      headers.set("x-goog-stored-content-length", String.valueOf(size));
      headers.set("x-goog-stored-content-encoding", "identity");
      sendFile(exchange, file, size, exchange.getRequestHeaders().getFirst("Range"));
    } else {
      sendJson(exchange, 200, googleObject(bucket, name, file));
    }
  }

  private void googleList(HttpExchange exchange, String bucket, Path bucketDir,
      Map<String, String> query) throws IOException {
    String prefix = query.getOrDefault("prefix", "");
    List<String> names = files(bucketDir).stream()
        .filter(name -> name.startsWith(prefix))
        .collect(Collectors.toList());
    int from = Integer.parseInt(query.getOrDefault("pageToken", "0"));
    int size = Math.min(PAGE_SIZE, Integer.parseInt(query.getOrDefault("maxResults", "1000")));
    int to = Math.min(names.size(), from + size);
    ObjectNode body = JSON.createObjectNode().put("kind", "storage#objects");
    ArrayNode items = body.putArray("items");
    for (String name : names.subList(from, to)) {
      items.add(googleObject(bucket, name, bucketDir.resolve(name)));
    }
    if (to < names.size()) {
      body.put("nextPageToken", String.valueOf(to));
    }
    sendJson(exchange, 200, body);
  }

  private static ObjectNode googleObject(String bucket, String name, Path file) throws IOException {
    long generation = generation(file);
    String updated = Files.getLastModifiedTime(file).toInstant().toString();
    return JSON.createObjectNode()
        .put("kind", "storage#object")
        .put("id", bucket + "/" + name + "/" + generation)
        .put("name", name)
        .put("bucket", bucket)
        .put("generation", String.valueOf(generation))
        .put("metageneration", "1")
        .put("contentType", "application/octet-stream")
        .put("storageClass", "STANDARD")
        .put("size", String.valueOf(Files.size(file)))
        .put("timeCreated", updated)
        .put("updated", updated)
        .put("etag", "CAE=");
  }

  private static long generation(Path file) throws IOException {
    return Files.getLastModifiedTime(file).toMillis() * 1000;
  }

  private static void googleError(HttpExchange exchange, int code, String message)
      throws IOException {
    ObjectNode body = JSON.createObjectNode();
    ObjectNode error = body.putObject("error").put("code", code).put("message", message);
    error.putArray("errors").addObject().put("message", message).put("reason", "notFound");
    sendJson(exchange, code, body);
  }

  // --- ADLS2 (dfs endpoint) and the blob endpoint it also uses ---

  private void azure(HttpExchange exchange, boolean dfs) throws IOException {
    var headers = exchange.getResponseHeaders();
    headers.set("x-ms-request-id", UUID.randomUUID().toString());
    headers.set("x-ms-version", exchange.getRequestHeaders().getFirst("x-ms-version"));
    String[] parts = exchange.getRequestURI().getPath().split("/", 3);
    Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
    Path fsDir = parts.length > 1 ? child(root, parts[1]) : null;
    if (fsDir == null || !Files.isDirectory(fsDir)) {
      azureError(exchange, 404, dfs ? "FilesystemNotFound" : "ContainerNotFound",
          "The specified filesystem does not exist.");
      return;
    }
    String name = parts.length > 2 ? parts[2] : "";
    if (name.isEmpty() && "filesystem".equals(query.get("resource"))) {
      azureList(exchange, fsDir, query);
      return;
    }
    Path file = child(fsDir, name);
    if (file == null || !Files.isRegularFile(file)) {
      azureError(exchange, 404, dfs ? "PathNotFound" : "BlobNotFound",
          "The specified " + (dfs ? "path" : "blob") + " does not exist.");
      return;
    }
    long size = Files.size(file);
    Instant modified = Files.getLastModifiedTime(file).toInstant();
    headers.set("Last-Modified", RFC_1123.format(modified));
    headers.set("x-ms-creation-time", RFC_1123.format(modified));
    headers.set("ETag", "\"0x" + Long.toHexString(modified.toEpochMilli()).toUpperCase() + "\"");
    headers.set("Content-Type", "application/octet-stream");
    headers.set("Accept-Ranges", "bytes");
    headers.set("x-ms-blob-type", "BlockBlob");
    headers.set("x-ms-lease-state", "available");
    headers.set("x-ms-lease-status", "unlocked");
    headers.set("x-ms-server-encrypted", "true");
    if (dfs) {
      headers.set("x-ms-resource-type", "file");
    }
    String range = exchange.getRequestHeaders().getFirst("x-ms-range");
    if (range == null) {
      range = exchange.getRequestHeaders().getFirst("Range");
    }
    if (exchange.getRequestMethod().equals("HEAD")) {
      headers.set("Content-Length", String.valueOf(size));
      exchange.sendResponseHeaders(200, -1);
    } else {
      sendFile(exchange, file, size, range);
    }
  }

  private void azureList(HttpExchange exchange, Path fsDir, Map<String, String> query)
      throws IOException {
    String directory = query.getOrDefault("directory", "").replaceAll("^/+|/+$", "");
    Path dir = child(fsDir, directory);
    if (dir == null || !Files.isDirectory(dir)) {
      azureError(exchange, 404, "PathNotFound", "The specified path does not exist.");
      return;
    }
    boolean recursive = Boolean.parseBoolean(query.get("recursive"));
    List<Path> paths;
    try (Stream<Path> walk = Files.walk(dir, recursive ? Integer.MAX_VALUE : 1)) {
      paths = walk.filter(p -> !p.equals(dir)).sorted().collect(Collectors.toList());
    }
    int from = Integer.parseInt(query.getOrDefault("continuation", "0"));
    int size = Math.min(PAGE_SIZE, Integer.parseInt(query.getOrDefault("maxResults", "5000")));
    int to = Math.min(paths.size(), from + size);
    ObjectNode body = JSON.createObjectNode();
    ArrayNode items = body.putArray("paths");
    for (Path path : paths.subList(from, to)) {
      Instant modified = Files.getLastModifiedTime(path).toInstant();
      ObjectNode item = items.addObject()
          .put("name", relative(fsDir, path))
          .put("lastModified", RFC_1123.format(modified))
          .put("etag", "0x" + Long.toHexString(modified.toEpochMilli()).toUpperCase())
          .put("contentLength", Files.isDirectory(path) ? "0" : String.valueOf(Files.size(path)))
          .put("owner", "$superuser")
          .put("group", "$superuser")
          .put("permissions", "rw-r-----");
      if (Files.isDirectory(path)) {
        item.put("isDirectory", "true");
      }
    }
    if (to < paths.size()) {
      exchange.getResponseHeaders().set("x-ms-continuation", String.valueOf(to));
    }
    sendJson(exchange, 200, body);
  }

  private static void azureError(HttpExchange exchange, int code, String errorCode, String message)
      throws IOException {
    exchange.getResponseHeaders().set("x-ms-error-code", errorCode);
    if (exchange.getRequestMethod().equals("HEAD")) {
      exchange.sendResponseHeaders(code, -1);
      return;
    }
    ObjectNode body = JSON.createObjectNode();
    body.putObject("error").put("code", errorCode).put("message", message);
    sendJson(exchange, code, body);
  }

  // --- Common helpers ---

  /** Sends a file, or the part a {@code bytes=from-[to]} range asks for. */
  private static void sendFile(HttpExchange exchange, Path file, long size, String range)
      throws IOException {
    long from = 0;
    long to = size - 1;
    int code = 200;
    if (range != null && range.startsWith("bytes=")) {
      String[] bounds = range.substring("bytes=".length()).split("-", -1);
      from = Long.parseLong(bounds[0]);
      if (bounds.length > 1 && !bounds[1].isEmpty()) {
        to = Math.min(to, Long.parseLong(bounds[1]));
      }
      if (from >= size && size > 0) {
        exchange.getResponseHeaders().set("Content-Range", "bytes */" + size);
        exchange.getResponseHeaders().set("x-ms-error-code", "InvalidRange");
        exchange.sendResponseHeaders(416, -1);
        return;
      }
      if (size > 0) {
        code = 206;
        exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + size);
      }
    }
    long length = Math.max(0, to - from + 1);
    if (exchange.getRequestMethod().equals("HEAD")) {
      exchange.getResponseHeaders().set("Content-Length", String.valueOf(length));
      exchange.sendResponseHeaders(code, -1);
      return;
    }
    exchange.sendResponseHeaders(code, length == 0 ? -1 : length);
    try (FileInputStream in = new FileInputStream(file.toFile());
        OutputStream out = exchange.getResponseBody()) {
      in.skipNBytes(from);
      byte[] buffer = new byte[8192];
      long left = length;
      while (left > 0) {
        int read = in.read(buffer, 0, (int) Math.min(buffer.length, left));
        if (read < 0) {
          break;
        }
        out.write(buffer, 0, read);
        left -= read;
      }
    }
  }

  private static void sendJson(HttpExchange exchange, int code, ObjectNode body)
      throws IOException {
    send(exchange, code, "application/json; charset=UTF-8", JSON.writeValueAsBytes(body));
  }

  private static void send(HttpExchange exchange, int code, String type, byte[] body)
      throws IOException {
    exchange.getResponseHeaders().set("Content-Type", type);
    if (exchange.getRequestMethod().equals("HEAD")) {
      exchange.sendResponseHeaders(code, -1);
      return;
    }
    exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(body);
    }
  }

  /** The regular files under a folder, as sorted "/" separated names relative to it. */
  private static List<String> files(Path dir) throws IOException {
    try (Stream<Path> walk = Files.walk(dir)) {
      return walk.filter(Files::isRegularFile).map(p -> relative(dir, p)).sorted()
          .collect(Collectors.toList());
    }
  }

  private static String relative(Path dir, Path path) {
    return dir.relativize(path).toString().replace('\\', '/');
  }

  /** Resolves a "/" separated name under a folder; null when it would leave the folder. */
  private static Path child(Path dir, String name) {
    Path path = dir.resolve(name).normalize();
    return path.startsWith(dir) ? path : null;
  }

  private static Map<String, String> parseQuery(String query) {
    Map<String, String> values = new HashMap<>();
    if (query != null && !query.isEmpty()) {
      for (String pair : query.split("&")) {
        int eq = pair.indexOf('=');
        values.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
            eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
      }
    }
    return values;
  }

  /** Percent-decodes a path part, keeping "+" as is. */
  private static String decode(String part) {
    return URLDecoder.decode(part.replace("+", "%2B"), StandardCharsets.UTF_8);
  }
}
