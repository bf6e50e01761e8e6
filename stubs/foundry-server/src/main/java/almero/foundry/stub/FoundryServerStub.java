/*
 * Stand-in for a Foundry server, for runs and tests of this project only: no Foundry server can be
 * had here. It serves the data of one workspace file (JSON, see sample-workspace.json beside the
 * pom) on the endpoints that the connector's two clients call, and computes every answer from that
 * data. Endpoints: POST /multipass/api/oauth2/token (client credentials); with a bearer token (the
 * workspace's or an issued one): /compass/api/collections, /compass/api/all-resources,
 * /compass/api/collections/{rid}/children (the three paged by pageToken),
 * /compass/api/resources/{rid} (decoration),
 * /foundry-metadata/api/metadata|schemas/datasets/{rid}/branches/master..., the ontology registry
 * and bulkLoadEntities, /api/v2 ontology full metadata, views, connection configurations and
 * readTable (CSV). Anything else is 404.
 */
package almero.foundry.stub;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.cfg.JsonNodeFeature;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

public final class FoundryServerStub {
  public static final int DEFAULT_PORT = 18080;

  private static final ObjectMapper JSON =
      new ObjectMapper()
          .enable(DeserializationFeature.USE_BIG_DECIMAL_FOR_FLOATS)
          .configure(JsonNodeFeature.STRIP_TRAILING_BIGDECIMAL_ZEROES, false);
  /** Resource fields sent only when asked for by a decoration query parameter. */
  private static final Set<String> DECORATIONS =
      Set.of("description", "longDescription", "path", "namedCollections", "markings");

  private final JsonNode ws;
  private final HttpServer server;
  private final Set<String> issuedTokens = ConcurrentHashMap.newKeySet();

  private FoundryServerStub(JsonNode ws, int port) throws IOException {
    this.ws = ws;
    this.server = HttpServer.create(new InetSocketAddress(port), 0);
    server.createContext("/", this::handle);
    server.start();
  }

  /** Args: workspace file, then port (default {@value #DEFAULT_PORT}). */
  public static void main(String[] args) throws IOException {
    if (args.length < 1) {
      System.err.println("usage: FoundryServerStub <workspace.json> [port]");
      System.exit(2);
    }
    FoundryServerStub stub =
        start(Path.of(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : DEFAULT_PORT);
    System.out.println("Foundry stand-in serving " + args[0] + " on http://localhost:" + stub.getPort());
  }

  /** Starts serving the workspace file on the port (0 picks a free one). */
  public static FoundryServerStub start(Path workspace, int port) throws IOException {
    return new FoundryServerStub(JSON.readTree(workspace.toFile()), port);
  }

  public int getPort() {
    return server.getAddress().getPort();
  }

  public void stop() {
    server.stop(0);
  }

  private void handle(HttpExchange ex) throws IOException {
    try {
      String path = ex.getRequestURI().getPath();
      Map<String, List<String>> query = parseQuery(ex.getRequestURI().getRawQuery());
      String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
      if ("POST".equals(ex.getRequestMethod()) && path.equals("/multipass/api/oauth2/token")) {
        issueToken(ex, parseQuery(body));
      } else if (!authorized(ex.getRequestHeaders().getFirst("Authorization"))) {
        sendJson(ex, 401, JSON.createObjectNode().put("error", "unauthorized"));
      } else {
        Object answer = route(ex.getRequestMethod(), path, query, body);
        if (answer == null) {
          sendJson(ex, 404, JSON.createObjectNode().put("error", "not found: " + path));
        } else if (answer instanceof String) {
          send(ex, 200, "text/csv; charset=utf-8", (String) answer);
        } else {
          sendJson(ex, 200, (JsonNode) answer);
        }
      }
    } catch (IllegalArgumentException | IOException e) {
      sendJson(ex, 400, JSON.createObjectNode().put("error", String.valueOf(e.getMessage())));
    } catch (RuntimeException e) {
      sendJson(ex, 500, JSON.createObjectNode().put("error", String.valueOf(e)));
    } finally {
      ex.close();
    }
  }

  /** The answer: a JSON node, CSV text, or null for 404. */
  private Object route(String method, String path, Map<String, List<String>> query, String body)
      throws IOException {
    String rid;
    if ("GET".equals(method)) {
      if (path.equals("/compass/api/collections")) {
        return page(list(ws.path("collections")).stream().map(this::collectionRef).collect(Collectors.toList()), query);
      }
      if (path.equals("/compass/api/all-resources")) {
        return page(list(ws.path("resources")).stream().map(r -> resource(r, List.of())).collect(Collectors.toList()), query);
      }
      if ((rid = match("/compass/api/collections/([^/]+)/children", path)) != null) {
        return children(rid, query);
      }
      if ((rid = match("/compass/api/resources/([^/]+)", path)) != null) {
        JsonNode r = findResource(rid);
        return r == null ? null : resource(r, query.getOrDefault("decoration", List.of()));
      }
      // Only the master branch is matched here, so a request naming any other branch falls through
      // to 404 in this stub, while the real metadata and schema endpoints take the branch name as
      // a path segment.
      if ((rid = match("/foundry-metadata/api/metadata/datasets/([^/]+)/branches/master/view", path)) != null) {
        return columnMetadata(rid);
      }
      if ((rid = match("/foundry-metadata/api/schemas/datasets/([^/]+)/branches/master", path)) != null) {
        return isDataset(rid) && ws.path("schemas").has(rid)
            ? JSON.createObjectNode().set("schema", ws.path("schemas").get(rid))
            : null;
      }
      if (path.equals("/phonograph2/api/objects/registry/ontology/all")) {
        return ontologyRegistry();
      }
      if ((rid = match("/api/v2/ontologies/([^/]+)/fullMetadata", path)) != null) {
        return fullMetadata(rid);
      }
      if ((rid = match("/api/v2/datasets/views/([^/]+)", path)) != null) {
        JsonNode view = ws.path("views").get(rid);
        return view == null ? null : ((ObjectNode) view.deepCopy()).put("viewDatasetRid", rid);
      }
      if ((rid = match("/api/v2/datasets/([^/]+)/readTable", path)) != null) {
        return readTable(rid, query);
      }
    } else if ("POST".equals(method)) {
      if (path.equals("/ontology-metadata/api/ontology/ontology/bulkLoadEntities")) {
        return bulkLoadEntities(JSON.readTree(body));
      }
      if (path.equals("/api/v2/connectivity/connections/getConfigurationBatch")) {
        ObjectNode data = JSON.createObjectNode();
        for (JsonNode request : JSON.readTree(body)) {
          String connectionRid = request.path("connectionRid").asText();
          if (ws.path("connections").has(connectionRid)) {
            data.set(connectionRid, ws.path("connections").get(connectionRid));
          }
        }
        return JSON.createObjectNode().set("data", data);
      }
    }
    return null;
  }

  // ---- authentication ----

  private void issueToken(HttpExchange ex, Map<String, List<String>> form) throws IOException {
    if (!"client_credentials".equals(first(form, "grant_type"))) {
      sendJson(ex, 400, JSON.createObjectNode().put("error", "unsupported_grant_type"));
      return;
    }
    String clientId = first(form, "client_id");
    String clientSecret = first(form, "client_secret");
    String basic = ex.getRequestHeaders().getFirst("Authorization");
    if (basic != null && basic.regionMatches(true, 0, "Basic ", 0, 6)) {
      String[] pair = new String(Base64.getDecoder().decode(basic.substring(6).trim()), StandardCharsets.UTF_8).split(":", 2);
      clientId = URLDecoder.decode(pair[0], StandardCharsets.UTF_8);
      clientSecret = pair.length > 1 ? URLDecoder.decode(pair[1], StandardCharsets.UTF_8) : null;
    }
    JsonNode oauth = ws.path("oauth");
    if (clientId == null || !clientId.equals(oauth.path("clientId").textValue())
        || clientSecret == null || !clientSecret.equals(oauth.path("clientSecret").textValue())) {
      sendJson(ex, 401, JSON.createObjectNode().put("error", "invalid_client"));
      return;
    }
    String token = UUID.randomUUID().toString();
    // Issued tokens stay valid until the process stops, because nothing in this stub checks the
    // expires_in of 3600 seconds that it reports. An OAuth2 server normally rejects a token once
    // that lifetime has passed.
    issuedTokens.add(token);
    sendJson(ex, 200, JSON.createObjectNode()
        .put("access_token", token).put("token_type", "bearer").put("expires_in", 3600));
  }

  private boolean authorized(String header) {
    if (header == null || !header.regionMatches(true, 0, "Bearer ", 0, 7)) {
      return false;
    }
    String token = header.substring(7).trim();
    return token.equals(ws.path("token").textValue()) || issuedTokens.contains(token);
  }

  // ---- compass ----

  /** One page of items from the offset in pageToken, with the next offset while more remain. */
  private ObjectNode page(List<JsonNode> items, Map<String, List<String>> query) {
    int size = ws.path("pageSize").asInt(100);
    String token = first(query, "pageToken");
    int from = token == null ? 0 : Integer.parseInt(token);
    if (from < 0 || from > items.size()) {
      throw new IllegalArgumentException("bad pageToken " + token);
    }
    int to = Math.min(from + size, items.size());
    ObjectNode out = JSON.createObjectNode();
    out.putArray("values").addAll(items.subList(from, to));
    return to < items.size() ? out.put("nextPageToken", String.valueOf(to)) : out.putNull("nextPageToken");
  }

  private ObjectNode collectionRef(JsonNode collection) {
    return JSON.createObjectNode()
        .put("rid", collection.path("rid").textValue())
        .put("name", collection.path("name").textValue());
  }

  private ObjectNode children(String collectionRid, Map<String, List<String>> query) {
    JsonNode collection = find(ws.path("collections"), "rid", collectionRid);
    if (collection == null) {
      return null;
    }
    return page(list(collection.path("children")).stream()
        .map(child -> (JsonNode) JSON.createObjectNode().put("childRid", child.asText()))
        .collect(Collectors.toList()), query);
  }

  /** The resource with its plain fields, and the decorations asked for. */
  private ObjectNode resource(JsonNode r, List<String> decorations) {
    ObjectNode out = JSON.createObjectNode();
    r.fields().forEachRemaining(f -> {
      if (!DECORATIONS.contains(f.getKey()) || decorations.contains(f.getKey())) {
        out.set(f.getKey(), f.getValue());
      }
    });
    if (decorations.contains("namedCollections")) {
      ArrayNode named = out.putArray("namedCollections");
      for (JsonNode collection : ws.path("collections")) {
        if (list(collection.path("children")).stream().anyMatch(c -> c.asText().equals(r.path("rid").asText()))) {
          named.add(collectionRef(collection));
        }
      }
    }
    return out;
  }

  private JsonNode findResource(String rid) {
    return find(ws.path("resources"), "rid", rid);
  }

  /** A known resource whose RID names the dataset type. */
  private boolean isDataset(String rid) {
    String[] parts = rid.split("\\.");
    return findResource(rid) != null && parts.length == 5 && parts[3].equalsIgnoreCase("dataset");
  }

  // ---- datasets ----

  private ObjectNode columnMetadata(String rid) {
    if (!isDataset(rid)) {
      return null;
    }
    ObjectNode columns = JSON.createObjectNode();
    ws.path("columnMetadata").path(rid).fields()
        .forEachRemaining(c -> columns.putObject(c.getKey()).put("description", c.getValue().asText()));
    return JSON.createObjectNode().set("foundryColumnMetadata", columns);
  }

  /** Header of the schema's columns, then at most rowLimit rows. */
  private String readTable(String rid, Map<String, List<String>> query) {
    JsonNode schema = ws.path("schemas").get(rid);
    if (!isDataset(rid) || schema == null) {
      return null;
    }
    // This stub answers any format other than CSV with 400, while the real readTable endpoint also
    // serves Arrow output.
    if (!"CSV".equalsIgnoreCase(first(query, "format"))) {
      throw new IllegalArgumentException("only format=CSV is served");
    }
    List<String> columns = list(schema.path("fieldSchemaList")).stream()
        .map(f -> f.path("name").asText()).collect(Collectors.toList());
    List<JsonNode> rows = list(ws.path("rows").path(rid));
    String rowLimit = first(query, "rowLimit");
    int limit = rowLimit == null ? rows.size() : Math.min(Integer.parseInt(rowLimit), rows.size());
    StringBuilder csv = new StringBuilder();
    csv.append(columns.stream().map(FoundryServerStub::csvCell).collect(Collectors.joining(","))).append("\r\n");
    for (JsonNode row : rows.subList(0, Math.max(limit, 0))) {
      csv.append(columns.stream()
              .map(c -> row.path(c))
              .map(v -> v.isMissingNode() || v.isNull() ? "" : v.isContainerNode() ? v.toString() : v.asText())
              .map(FoundryServerStub::csvCell)
              .collect(Collectors.joining(",")))
          .append("\r\n");
    }
    return csv.toString();
  }

  private static String csvCell(String text) {
    return text.matches("(?s).*[\",\r\n].*") ? '"' + text.replace("\"", "\"\"") + '"' : text;
  }

  // ---- ontology ----

  private ObjectNode ontologyRegistry() {
    ObjectNode out = JSON.createObjectNode();
    ObjectNode versions = out.putObject("partialObjectTypeVersions");
    ws.path("objectTypes").forEach(ot -> versions.put(ot.path("id").asText(), ot.path("version").asInt(1)));
    out.putObject("bidirectionalRelationVersions");
    return out;
  }

  /** The requested object types, each with its datasources of the requested types. */
  private ObjectNode bulkLoadEntities(JsonNode request) {
    List<String> types = request.has("datasourceTypes") && !request.get("datasourceTypes").isNull()
        ? list(request.get("datasourceTypes")).stream().map(JsonNode::asText).collect(Collectors.toList())
        : null;
    ObjectNode out = JSON.createObjectNode();
    ArrayNode entities = out.putArray("objectTypes");
    for (JsonNode wanted : request.path("objectTypes")) {
      JsonNode ot = find(ws.path("objectTypes"), "id", wanted.path("identifier").path("objectTypeId").asText());
      if (ot == null) {
        continue;
      }
      ObjectNode entity = entities.addObject().put("ontologyRid", ot.path("ontologyRid").textValue());
      ObjectNode objectType = copy(ot, entity.putObject("objectType"), "id", "rid", "apiName");
      objectType.putObject("displayMetadata").put("displayName", ot.path("displayName").textValue());
      ObjectNode propertyTypes = objectType.putObject("propertyTypes");
      ot.path("properties").fields().forEachRemaining(p -> {
        ObjectNode pt = copy(p.getValue(), propertyTypes.putObject(p.getKey()).put("id", p.getKey()), "rid", "apiName");
        pt.putObject("displayMetadata").put("displayName", p.getValue().path("displayName").textValue());
      });
      ArrayNode datasources = entity.putArray("datasources");
      for (JsonNode ds : ot.path("datasources")) {
        if (types == null || types.contains(ds.path("type").asText())) {
          String key = camelCase(ds.path("type").asText());
          ObjectNode info = datasources.addObject().put("rid", ds.path("rid").textValue())
              .putObject("datasource").put("type", key);
          copy(ds, info.putObject(key), "datasetRid", "propertyMapping");
        }
      }
    }
    return out;
  }

  /**
   * The ontology found by RID or API name with all its object types. The connectors pass a dataset
   * RID here, so a dataset RID also answers: the ontology of the object types backed by that
   * dataset, with only those object types.
   */
  private ObjectNode fullMetadata(String apiNameOrRid) {
    JsonNode ontology = find(ws.path("ontologies"), "rid", apiNameOrRid);
    if (ontology == null) {
      ontology = find(ws.path("ontologies"), "apiName", apiNameOrRid);
    }
    List<JsonNode> objectTypes;
    if (ontology != null) {
      String ontologyRid = ontology.path("rid").asText();
      objectTypes = list(ws.path("objectTypes")).stream()
          .filter(ot -> ot.path("ontologyRid").asText().equals(ontologyRid)).collect(Collectors.toList());
    } else {
      objectTypes = list(ws.path("objectTypes")).stream()
          .filter(ot -> list(ot.path("datasources")).stream()
              .anyMatch(ds -> ds.path("datasetRid").asText().equals(apiNameOrRid)))
          .collect(Collectors.toList());
      if (objectTypes.isEmpty()
          || (ontology = find(ws.path("ontologies"), "rid", objectTypes.get(0).path("ontologyRid").asText())) == null) {
        return null;
      }
      String ontologyRid = ontology.path("rid").asText();
      objectTypes.removeIf(ot -> !ot.path("ontologyRid").asText().equals(ontologyRid));
    }
    ObjectNode out = JSON.createObjectNode();
    out.set("ontology", ontology);
    ObjectNode byApiName = out.putObject("objectTypes");
    for (JsonNode ot : objectTypes) {
      ObjectNode v2 = copy(ot, byApiName.putObject(ot.path("apiName").asText()).putObject("objectType"),
          "rid", "apiName", "displayName", "pluralDisplayName", "description", "status", "visibility");
      v2.put("primaryKey", ot.path("properties").path(ot.path("primaryKey").asText()).path("apiName").textValue());
      v2.put("titleProperty", ot.path("properties").path(ot.path("titleProperty").asText()).path("apiName").textValue());
      ObjectNode properties = v2.putObject("properties");
      ot.path("properties").forEach(p ->
          copy(p, properties.putObject(p.path("apiName").asText()), "displayName", "description", "dataType"));
    }
    return out;
  }

  // ---- helpers ----

  private static String match(String regex, String path) {
    Matcher m = Pattern.compile(regex).matcher(path);
    return m.matches() ? m.group(1) : null;
  }

  private static List<JsonNode> list(JsonNode array) {
    return StreamSupport.stream(array.spliterator(), false).collect(Collectors.toCollection(ArrayList::new));
  }

  private static JsonNode find(JsonNode array, String field, String value) {
    return list(array).stream().filter(n -> value.equals(n.path(field).textValue())).findFirst().orElse(null);
  }

  /** Copies the named fields that the source has. */
  private static ObjectNode copy(JsonNode from, ObjectNode to, String... fields) {
    for (String field : fields) {
      if (from.has(field)) {
        to.set(field, from.get(field));
      }
    }
    return to;
  }

  /** RESTRICTED_VIEW gives restrictedView. */
  private static String camelCase(String type) {
    StringBuilder out = new StringBuilder();
    for (String part : type.toLowerCase().split("_")) {
      out.append(out.length() == 0 || part.isEmpty() ? part : Character.toUpperCase(part.charAt(0)) + part.substring(1));
    }
    return out.toString();
  }

  private static Map<String, List<String>> parseQuery(String raw) {
    Map<String, List<String>> out = new HashMap<>();
    if (raw != null && !raw.isEmpty()) {
      for (String pair : raw.split("&")) {
        String[] kv = pair.split("=", 2);
        out.computeIfAbsent(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), k -> new ArrayList<>())
            .add(kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
      }
    }
    return out;
  }

  private static String first(Map<String, List<String>> params, String name) {
    List<String> values = params.get(name);
    return values == null || values.isEmpty() ? null : values.get(0);
  }

  private static void sendJson(HttpExchange ex, int status, JsonNode body) throws IOException {
    send(ex, status, "application/json", JSON.writeValueAsString(body));
  }

  private static void send(HttpExchange ex, int status, String contentType, String body) throws IOException {
    byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
    ex.getResponseHeaders().set("Content-Type", contentType);
    ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
    ex.getResponseBody().write(bytes);
  }
}
