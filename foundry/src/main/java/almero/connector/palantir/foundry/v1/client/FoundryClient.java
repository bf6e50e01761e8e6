/*
 * Wraps a RestClient to read Foundry collections, resources, ontology entities, dataset metadata
 * and schemas, sample rows, ontology metadata and views. The two organization-wide listings,
 * collections and all resources, are exposed as streams built by PaginatedIterable from private
 * single-page fetchers that follow nextPageToken. Collection children are instead gathered page by
 * page into a list before being returned. Failures are handled in two ways: the paged collection
 * and resource fetches throw FoundryClientException, while most single lookups log the error and
 * return an empty result. Ontology entities are loaded once per client instance and kept in a
 * field, and close() closes the wrapped RestClient.
 */
package almero.connector.palantir.foundry.v1.client;

import com.fasterxml.jackson.core.type.TypeReference;

import java.io.Closeable;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import almero.connector.commons.collection.Page;
import almero.connector.commons.collection.PaginatedIterable;
import almero.connector.commons.collection.Token;
import almero.connector.commons.http.client.HttpCsvMapper;
import almero.connector.commons.http.client.RestClient;
import almero.connector.commons.http.client.RestException;
import almero.connector.commons.log.SimpleLogger;
import almero.connector.commons.log.TracingContext;
import almero.connector.commons.util.Pair;
import almero.connector.palantir.foundry.v1.client.model.CollectionChild;
import almero.connector.palantir.foundry.v1.client.model.DatasetMetadata;
import almero.connector.palantir.foundry.v1.client.model.DatasetSchema;
import almero.connector.palantir.foundry.v1.client.model.DatasetSchemaResponse;
import almero.connector.palantir.foundry.v1.client.model.FoundryCollection;
import almero.connector.palantir.foundry.v1.client.model.Resource;
import almero.connector.palantir.foundry.v2.client.model.v1.Response;
import almero.connector.palantir.foundry.v1.client.model.ontology.OntologyEntity;
import almero.connector.palantir.foundry.v1.client.model.ontology.OntologyEntityRequest;
import almero.connector.palantir.foundry.v1.client.model.ontology.OntologyEntityResponse;
import almero.connector.palantir.foundry.v1.client.model.ontology.OntologyRegistryResponse;
import almero.connector.palantir.foundry.v1.client.model.v2.ontology.OntologyFullMetadata;
import almero.connector.palantir.foundry.v1.client.model.v2.view.View;

public class FoundryClient implements Closeable {
  private static final SimpleLogger log = SimpleLogger.of(FoundryClient.class);

  /**
   * HTTP client used by every request; close() closes it, so this FoundryClient owns its lifetime.
   */
  @NotNull private final RestClient client;

  /**
   * Cache that stays null until the first getOntologyEntities(ctx) call fills it; later calls
   * reuse it without new requests, so ontology changes made afterwards are not seen by this
   * instance. A load that produced an empty list is cached as well.
   */
  private List<OntologyEntity> ontologyEntities;

  private FoundryClient(@NotNull RestClient client) {
    this.client = client;
  }

  /**
   * Rejects a null client at construction time with a NullPointerException carrying the message
   * "REST client missing".
   */
  public static FoundryClient of(RestClient client) {
    return new FoundryClient(Objects.requireNonNull(client, "REST client missing"));
  }

  public static final String GET_COLLECTIONS_URL = "/compass/api/collections";
  public static final String GET_COLLECTION_CHILDREN_URL =
      "/compass/api/collections/%s/children";
  public static final String GET_ALL_RESOURCES_URL = "/compass/api/all-resources";
  public static final String GET_ONTOLOGY_URL = "/phonograph2/api/objects/registry/ontology/all";
  public static final String POST_ONTOLOGY_BULK_URL =
      "/ontology-metadata/api/ontology/ontology/bulkLoadEntities";
  public static final String GET_RESOURCE_URL = "/compass/api/resources/%s";
  /**
   * The metadata and schema paths always target the master branch of the dataset whose rid fills
   * %s.
   */
  public static final String GET_DATASET_METADATA_URL =
      "/foundry-metadata/api/metadata/datasets/%s/branches/master/view";
  public static final String GET_DATASET_SCHEMA_URL =
      "/foundry-metadata/api/schemas/datasets/%s/branches/master";
  public static final String READ_TABLE_URL = "/api/v2/datasets/%s/readTable";
  /**
   * The %s placeholder takes either an ontology API name or an ontology rid.
   */
  public static final String GET_ONTOLOGY_FUL_METADATA_URL = "/api/v2/ontologies/%s/fullMetadata";
  public static final String GET_VIEW_URL = "/api/v2/datasets/views/%s";

  /**
   * Query parameters sent by getResource(ctx, rid): the "decoration" key is repeated once for each
   * extra part of the resource to request, six entries in all.
   */
  private static final List<Pair<String, String>> GET_RESOURCE_DECORATIONS =
      List.of(
          Pair.of("decoration", "description"),
          Pair.of("decoration", "longDescription"),
          Pair.of("decoration", "path"),
          Pair.of("decoration", "namedCollections"),
          Pair.of("decoration", "markings"),
          Pair.of("decoration", "projectAccessMarkings"));

  /**
   * Parses CSV text into rows of fields. An IOException during parsing yields an empty list, so
   * malformed content looks the same as an empty table.
   */
  private static List<String[]> parseContentToCSV(String content) {
    try {
      return HttpCsvMapper.of().readFromString(content);
    } catch (IOException e) {
      return List.of();
    }
  }

  /**
   * Retrieve all the collections of the organization
   *
   * @return all the collections
   * @throws FoundryClientException if the collections could not be retrieved
   */
  @NotNull
  public Stream<FoundryCollection> getCollections(TracingContext ctx) {
    // Each page request passes the current token's value; a null nextPageToken turns the page into
    // the last one, which ends the iteration.
    PaginatedIterable<String, FoundryCollection> pages =
        PaginatedIterable.of(
            token -> {
              // A FoundryClientException from the single-page fetch propagates out of this page
              // function unchanged.
              Response<FoundryCollection> response = getCollections(ctx, token.getValue());
              return response.getNextPageToken() != null
                  ? Page.of(response.getValues(), Token.next(response.getNextPageToken()))
                  : Page.last(response.getValues());
            });
    return pages.stream();
  }

  @NotNull
  private Response<FoundryCollection> getCollections(
      TracingContext ctx, @Nullable String pageToken) {
    log.entry("foundry_client_collections")
        .context(ctx)
        .with("pageToken", pageToken)
        .debug();
    try {
      // The first request leaves out pageToken entirely rather than sending an empty value.
      List<Pair<String, String>> queryParams =
          pageToken != null ? List.of(Pair.of("pageToken", pageToken)) : List.of();
      Response<FoundryCollection> response =
          client.get(
              ctx,
              GET_COLLECTIONS_URL,
              queryParams,
              new TypeReference<Response<FoundryCollection>>() {});
      // A null body is treated as an error rather than as an empty page, so paging cannot stop
      // silently partway through.
      if (response == null) {
        throw new FoundryClientException("foundry_client_collections_response_invalid");
      }
      return response;
    } catch (RestException e) {
      // The RestException is logged with the page token and rethrown wrapped in a
      // FoundryClientException created by the logger's exception helper.
      throw log.entry("foundry_client_collections_failure")
          .context(ctx)
          .with("pageToken", pageToken)
          .exception(e, FoundryClientException::new);
    }
  }

  /**
   * Retrieve all the children of a folder
   *
   * @param ctx the tracing context
   * @param rid the resource id of the folder
   * @return a stream of children
   */
  @NotNull
  public Stream<CollectionChild> getCollectionChildren(TracingContext ctx, String rid) {
    try {
      log.entry("foundry_client_collections_children")
          .context(ctx)
          .with("rid", rid)
          .debug();
      // Every page is fetched, each with the previous page's nextPageToken.
      List<CollectionChild> children = new ArrayList<>();
      // Starts as null so the first request carries no pageToken. Example: the first reply returns
      // values and nextPageToken "A", the second request sends pageToken=A and its reply has no
      // token, so the loop ends holding both pages' values.
      String pageToken = null;
      do {
        List<Pair<String, String>> queryParams =
            pageToken != null ? Pair.listOf("pageToken", pageToken) : List.of();
        Response<CollectionChild> response =
            client.get(
                ctx,
                String.format(GET_COLLECTION_CHILDREN_URL, rid),
                queryParams,
                new TypeReference<Response<CollectionChild>>() {});
        // A null body ends the listing, and a RestException gives an empty stream, so a missing
        // folder looks the same as an empty one.
        if (response == null) {
          break;
        }
        children.addAll(response.getValues());
        pageToken = response.getNextPageToken();
      } while (pageToken != null);
      // Every page is already in memory at this point, unlike the paged listings above.
      return children.stream();
    } catch (RestException e) {
      // A failure on a later page discards the children already collected from earlier pages.
      log.entry("foundry_client_collections_children_failure")
          .context(ctx)
          .with("rid", rid)
          .error(e);
      return Stream.empty();
    }
  }

  /**
   * Retrieve all the resources of the organization
   *
   * @param ctx the tracing context
   * @return stream of resources
   * @throws FoundryClientException if the resources could not be retrieved
   */
  @NotNull
  public Stream<Resource> getAllResources(TracingContext ctx) {
    // Uses the same paging scheme as getCollections, applied to the all-resources endpoint.
    PaginatedIterable<String, Resource> pages =
        PaginatedIterable.of(
            token -> {
              Response<Resource> response = getAllResources(ctx, token.getValue());
              return response.getNextPageToken() != null
                  ? Page.of(response.getValues(), Token.next(response.getNextPageToken()))
                  : Page.last(response.getValues());
            });
    return pages.stream();
  }

  @NotNull
  private Response<Resource> getAllResources(TracingContext ctx, @Nullable String pageToken) {
    log.entry("foundry_client_all_resources")
        .context(ctx)
        .with("pageToken", pageToken)
        .debug();
    try {
      List<Pair<String, String>> queryParams =
          pageToken != null ? Pair.listOf("pageToken", pageToken) : List.of();
      Response<Resource> response =
          client.get(
              ctx,
              GET_ALL_RESOURCES_URL,
              queryParams,
              new TypeReference<Response<Resource>>() {});
      // As with collections, a null body raises an error instead of ending the listing.
      if (response == null) {
        throw new FoundryClientException("foundry_client_all_resources_response_invalid");
      }
      return response;
    } catch (RestException e) {
      throw log.entry("foundry_client_all_resources_failure")
          .context(ctx)
          .with("pageToken", pageToken)
          .exception(e, FoundryClientException::new);
    }
  }

  /**
   * Retrieve all the ontology entities.
   *
   * @param ctx the tracing context
   * @return all the ontology entities
   */
  @NotNull
  public Stream<OntologyEntity> getOntologyEntities(TracingContext ctx) {
    // On the first call the object type ids are listed with one GET, followed by one bulk POST per
    // type, and the results are flattened into the cached list. Example: three object types cost
    // one GET and three POSTs on the first call and no requests on later calls.
    if (ontologyEntities == null) {
      log.entry("foundry_client_load_ontology_entities").context(ctx).info();
      ontologyEntities =
          getOntologyObjectTypes(ctx)
              .flatMap(objectType -> getOntologyEntities(ctx, objectType))
              .collect(Collectors.toList());
    }
    return ontologyEntities.stream();
  }

  @NotNull
  private Stream<String> getOntologyObjectTypes(TracingContext ctx) {
    log.entry("foundry_client_object_types").context(ctx).debug();
    try {
      OntologyRegistryResponse response =
          client.get(ctx, GET_ONTOLOGY_URL, new TypeReference<OntologyRegistryResponse>() {});
      // A null registry body or a failed request both yield no object types, which leaves the
      // cached entity list empty.
      return response != null ? response.getObjectTypes() : Stream.empty();
    } catch (RestException e) {
      log.entry("foundry_client_object_types_failure").context(ctx).error(e);
      return Stream.empty();
    }
  }

  @NotNull
  private Stream<OntologyEntity> getOntologyEntities(TracingContext ctx, String objectTypeId) {
    log.entry("foundry_client_object_type").context(ctx).debug();
    try {
      // Limits the bulk load to dataset-backed entities of this single object type id.
      OntologyEntityRequest bodyRequest =
          OntologyEntityRequest.builder()
              .addDatasourceType("DATASET")
              .addIdentifierObjectType("objectTypeId", objectTypeId)
              .build();
      OntologyEntityResponse response =
          client.post(
              ctx,
              POST_ONTOLOGY_BULK_URL,
              bodyRequest,
              new TypeReference<OntologyEntityResponse>() {});
      // A null response, a null objectTypes list and null elements inside it are each dropped, so
      // a partial reply yields only its non-null entities.
      return Stream.ofNullable(response)
          .map(OntologyEntityResponse::getObjectTypes)
          .filter(Objects::nonNull)
          .flatMap(Collection::stream)
          .filter(Objects::nonNull);
    } catch (RestException e) {
      log.entry("foundry_client_object_type_failure").context(ctx).error(e);
      return Stream.empty();
    }
  }

  /**
   * Retrieve a resource by its rid without decoration
   *
   * @param ctx the tracing context
   * @param rid the resource rid
   * @return the resource if found but without decoration
   */
  @NotNull
  public Optional<Resource> getResourceWithoutDecoration(TracingContext ctx, String rid) {
    log.entry("foundry_client_resource_without_decoration")
        .context(ctx)
        .with("rid", rid)
        .debug();
    // The empty decoration list means no query parameters are sent.
    return getResource(ctx, rid, List.of());
  }

  /**
   * Retrieve a resource by its rid with some decorations
   *
   * @param ctx the tracing context
   * @param rid the resource rid
   * @return the resource if found
   */
  @NotNull
  public Optional<Resource> getResource(TracingContext ctx, String rid) {
    log.entry("foundry_client_resource_with_decoration")
        .context(ctx)
        .with("rid", rid)
        .debug();
    // Requests the six decorations listed in GET_RESOURCE_DECORATIONS.
    return getResource(ctx, rid, GET_RESOURCE_DECORATIONS);
  }

  @NotNull
  private Optional<Resource> getResource(
      TracingContext ctx, String rid, @NotNull List<Pair<String, String>> decorations) {
    try {
      log.entry("foundry_client_resource").context(ctx).with("rid", rid).debug();
      // A null body becomes Optional.empty(), the same result a RestException produces, so a
      // caller gets empty both for a missing resource and for a failed request.
      return Optional.ofNullable(
          client.get(ctx, String.format(GET_RESOURCE_URL, rid), decorations, Resource.class));
    } catch (RestException e) {
      log.entry("foundry_client_resource_failure").context(ctx).with("rid", rid).error(e);
      return Optional.empty();
    }
  }

  /**
   * Retrieve the metadata of a dataset
   *
   * @param ctx the tracing context
   * @param rid the dataset rid
   * @return the dataset metadata if found
   */
  @NotNull
  public Optional<DatasetMetadata> getDatasetMetadata(TracingContext ctx, String rid) {
    try {
      log.entry("foundry_client_dataset_metadata").context(ctx).debug();
      // Both a null body and a RestException give Optional.empty().
      return Optional.ofNullable(
          client.get(ctx, String.format(GET_DATASET_METADATA_URL, rid), DatasetMetadata.class));
    } catch (RestException e) {
      log.entry("foundry_client_dataset_metadata_failure").context(ctx).error(e);
      return Optional.empty();
    }
  }

  /**
   * Retrieve the schema of a dataset
   *
   * @param ctx the tracing context
   * @param rid the dataset rid
   * @return the dataset schema if found
   */
  @NotNull
  public Optional<DatasetSchema> getDatasetSchema(TracingContext ctx, String rid) {
    try {
      log.entry("foundry_client_dataset_schema").context(ctx).with("rid", rid).debug();
      // The schema is unwrapped from its response envelope; a response whose schema is null also
      // gives Optional.empty().
      return Optional.ofNullable(
              client.get(
                  ctx, String.format(GET_DATASET_SCHEMA_URL, rid), DatasetSchemaResponse.class))
          .map(DatasetSchemaResponse::getSchema);
    } catch (RestException e) {
      log.entry("foundry_client_dataset_schema_failure")
          .context(ctx)
          .with("rid", rid)
          .error(e);
      return Optional.empty();
    }
  }

  @Override
  public void close() {
    try {
      // A failure while closing is logged rather than thrown, so close() never passes an
      // IOException on to its caller.
      log.entry("foundry_client_close").debug();
      client.close();
    } catch (IOException e) {
      log.entry("foundry_client_close_failure").error(e);
    }
  }

  /**
   * Reads up to sampleSize rows through the readTable endpoint as CSV text and parses them into
   * arrays of fields. Unlike the lookups above, it does not catch RestException, so a request
   * failure reaches the caller.
   */
  public List<String[]> getDatasample(TracingContext ctx, String rid, int sampleSize) {
    log.entry("foundry_client_data_sample").context(ctx).with("rid", rid).debug();
    // Example: a sampleSize of 50 sends rowLimit=50 together with format=CSV.
    Pair<String, String> rowLimit = Pair.of("rowLimit", String.valueOf(sampleSize));
    Pair<String, String> format = Pair.of("format", "CSV");
    List<Pair<String, String>> queryParams = List.of(rowLimit, format);
    String path = String.format(READ_TABLE_URL, rid);
    String content = client.get(ctx, path, queryParams, String.class);
    return parseContentToCSV(content);
  }

  public Optional<OntologyFullMetadata> getOntologyFullMetadata(
      TracingContext ctx, String apiNameOrRid) {
    log.entry("foundry_client_v2_get_ontology_full_metadata")
        .context(ctx)
        .with("api_name_or_rid", apiNameOrRid)
        .debug();
    try {
      // The preview=true parameter is sent on every request to this endpoint.
      var queryParams = List.of(Pair.of("preview", "true"));
      // A null body and a RestException both give Optional.empty().
      return Optional.ofNullable(
          client.get(
              ctx,
              String.format(GET_ONTOLOGY_FUL_METADATA_URL, apiNameOrRid),
              queryParams,
              new TypeReference<OntologyFullMetadata>() {}));
    } catch (RestException e) {
      log.entry("foundry_client_get_ontology_full_metadata_failure")
          .context(ctx)
          .with("apiNameOrRid", apiNameOrRid)
          .error(e);
      return Optional.empty();
    }
  }

  /**
   * Fetches a view by its dataset rid; a null body and a RestException both give Optional.empty().
   */
  public Optional<View> getView(TracingContext ctx, String viewDatasetRid) {
    log.entry("foundry_client_v2_get_view")
        .context(ctx)
        .with("viewDatasetRid", viewDatasetRid)
        .debug();
    try {
      return Optional.ofNullable(
          client.get(
              ctx, String.format(GET_VIEW_URL, viewDatasetRid), new TypeReference<View>() {}));
    } catch (RestException e) {
      log.entry("foundry_client_get_view_failure")
          .context(ctx)
          .with("viewDatasetRid", viewDatasetRid)
          .error(e);
      return Optional.empty();
    }
  }
}
