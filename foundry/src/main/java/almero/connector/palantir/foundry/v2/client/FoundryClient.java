/*
 * Wraps a Feign-based Foundry API with logging and error handling, turning paged responses into
 * streams and HTTP failures into empty results. The collections and all-resources listings page
 * through PaginatedIterable and raise FoundryClientException on an HTTP failure or a null body.
 * The children, ontology, resource, dataset, connection and view lookups instead log the failure
 * and return an empty stream, Optional, list or map. Ontology entities are fetched once per
 * client: the registry gives object type ids, each id is bulk-loaded, and the combined list is
 * cached for later calls. Data samples are read as CSV text and parsed into rows.
 */
package almero.connector.palantir.foundry.v2.client;

import feign.FeignException;

import java.io.Closeable;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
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
import almero.connector.commons.log.SimpleLogger;
import almero.connector.palantir.foundry.v2.client.feign.FoundryApi;
import almero.connector.palantir.foundry.v2.client.model.v1.CollectionChild;
import almero.connector.palantir.foundry.v2.client.model.v1.DatasetMetadata;
import almero.connector.palantir.foundry.v2.client.model.v1.DatasetSchema;
import almero.connector.palantir.foundry.v2.client.model.v1.DatasetSchemaResponse;
import almero.connector.palantir.foundry.v1.client.model.FoundryCollection;
import almero.connector.palantir.foundry.v2.client.model.v1.Resource;
import almero.connector.palantir.foundry.v2.client.model.v1.Response;
import almero.connector.palantir.foundry.v2.client.model.v1.ontology.OntologyEntity;
import almero.connector.palantir.foundry.v2.client.model.v1.ontology.OntologyEntityRequest;
import almero.connector.palantir.foundry.v2.client.model.v1.ontology.OntologyEntityResponse;
import almero.connector.palantir.foundry.v2.client.model.v1.ontology.OntologyRegistryResponse;
import almero.connector.palantir.foundry.v2.client.model.v2.connection.ConnectionConfigurationBatchRequest;
import almero.connector.palantir.foundry.v2.client.model.v2.connection.ConnectionConfigurationBatchResponse;
import almero.connector.palantir.foundry.v2.client.model.v2.connection.PalantirConnectionConfiguration;
import almero.connector.palantir.foundry.v2.client.model.v2.ontology.OntologyFullMetadata;
import almero.connector.palantir.foundry.v2.client.model.v2.view.View;

public class FoundryClient implements Closeable {
    private static final SimpleLogger log = SimpleLogger.of(FoundryClient.class);
    /**
     * Extra fields requested by getResource; getResourceWithoutDecoration omits them.
     */
    private static final List<String> RESOURCE_DECORATIONS =
            List.of("description", "longDescription", "path", "namedCollections", "markings", "projectAccessMarkings");

    @NotNull private final FoundryApi api;

    /**
     * Cache filled on the first getOntologyEntities call and kept for the client's lifetime; null
     * means not loaded yet.
     */
    private List<OntologyEntity> ontologyEntities;

    public FoundryClient(@NotNull FoundryApi api) {
        this.api = api;
    }

    @NotNull
    public Stream<FoundryCollection> getCollections() {
        // Each page call gets the previous page's next token; a page without one is marked last so
        // iteration stops there.
        return PaginatedIterable.of(
                        token -> {
                            // The private overload calls the token-free endpoint when the value is
                            // null, which is how the listing starts.
                            final var response = getCollections(token.getValue());
                            return response.getNextPageToken() != null
                                    ? Page.of(response.getValues(), Token.next(response.getNextPageToken()))
                                    : Page.last(response.getValues());
                        })
                .stream();
    }

    @NotNull
    private Response<FoundryCollection> getCollections(@Nullable String pageToken) {
        log.entry("foundry_client_collections").with("pageToken", pageToken).debug();
        try {
            final Response<FoundryCollection> response = pageToken != null ? api.getCollections(pageToken) : api.getCollections();

            // A null body is treated as a failure, not as an empty page, so the stream does not
            // end early without notice.
            if (response == null) {
                throw log.entry("foundry_client_collections_response_invalid")
                        .with("pageToken", pageToken)
                        .exception(FoundryClientException::new);
            }

            return response;
        } catch (FeignException e) {
            // Feign errors are rethrown wrapped with the original as cause, so callers of the
            // collection stream see FoundryClientException.
            throw log.entry("foundry_client_collections_failure")
                    .with("pageToken", pageToken)
                    .exception(m -> new FoundryClientException(m, e));
        }
    }

    @NotNull
    public Stream<CollectionChild> getCollectionChildren(String rid) {
        try {
            log.entry("foundry_client_collections_children").with("rid", rid).debug();
            // Every page is fetched, each with the previous page's nextPageToken.
            final List<CollectionChild> children = new ArrayList<>();
            String pageToken = null;
            do {
                final Response<CollectionChild> response = pageToken != null ? api.getCollectionChildren(rid, pageToken) : api.getCollectionChildren(rid);
                // A missing body ends the listing, and an HTTP failure gives no children, the
                // failure being only logged as a warning.
                if (response == null) {
                    break;
                }
                children.addAll(response.getValues());
                pageToken = response.getNextPageToken();
            } while (pageToken != null);
            // All pages are gathered before streaming, so a Feign failure on a later page discards
            // the earlier pages too and the caller gets an empty stream.
            return children.stream();
        } catch (FeignException e) {
            log.entry("foundry_client_collections_children_failure").with("rid", rid).warn(e);
            return Stream.empty();
        }
    }

    @NotNull
    public Stream<Resource> getAllResources() {
        // Same paging scheme as getCollections, over every resource the API lists rather than over
        // collections.
        return PaginatedIterable.of(
                        token -> {
                            final var response = getAllResources(token.getValue());

                            return response.getNextPageToken() != null
                                    ? Page.of(response.getValues(), Token.next(response.getNextPageToken()))
                                    : Page.last(response.getValues());
                        })
                .stream();
    }

    @NotNull
    private Response<Resource> getAllResources(@Nullable String pageToken) {
        log.entry("foundry_client_all_resources").with("pageToken", pageToken).debug();
        try {
            final Response<Resource> response = pageToken != null ? api.getAllResources(pageToken) : api.getAllResources();
            // As with collections, a null body raises FoundryClientException instead of ending the
            // listing.
            if (response == null) {
                throw log.entry("foundry_client_all_resources_response_invalid")
                        .with("pageToken", pageToken)
                        .exception(FoundryClientException::new);
            }

            return response;

        } catch (FeignException e) {
            throw log.entry("foundry_client_all_resources_failure")
                    .with("pageToken", pageToken)
                    .exception(m -> new FoundryClientException(m, e));
        }
    }

    @NotNull
    public Stream<OntologyEntity> getOntologyEntities() {
        // Failures below yield empty streams rather than exceptions, so a failed load still caches
        // an empty or partial list and is not retried on later calls.
        if (ontologyEntities == null) {
            log.entry("foundry_client_load_ontology_entities").info();
            ontologyEntities =
                    getOntologyObjectTypes()
                            .flatMap(this::getOntologyEntities)
                            .collect(Collectors.toList());
        }
        return ontologyEntities.stream();
    }

    @NotNull
    private Stream<String> getOntologyObjectTypes() {
        log.entry("foundry_client_object_types").debug();
        try {
            final OntologyRegistryResponse response = api.getOntologyRegistry();
            // A null registry body counts as no object types.
            return response != null ? response.getObjectTypes() : Stream.empty();
        } catch (FeignException e) {
            // A failed registry call is logged at error level and leaves the ontology empty.
            log.entry("foundry_client_object_types_failure").error(e);
            return Stream.empty();
        }
    }

    @NotNull
    private Stream<OntologyEntity> getOntologyEntities(String objectTypeId) {
        log.entry("foundry_client_object_type").debug();
        try {
            // Restricts the request to the DATASET datasource type and to this one object type id.
            final OntologyEntityRequest bodyRequest =
                    OntologyEntityRequest.builder()
                            .addDatasourceType("DATASET")
                            .addIdentifierObjectType("object_type_id", objectTypeId)
                            .build();
            final OntologyEntityResponse response = api.bulkLoadEntities(bodyRequest);
            // Null-tolerant at each level: a null response, a null object type list and null list
            // elements are all dropped, e.g. a list [a, null] yields only a.
            return Stream.ofNullable(response)
                    .map(OntologyEntityResponse::getObjectTypes)
                    .filter(Objects::nonNull)
                    .flatMap(Collection::stream)
                    .filter(Objects::nonNull);
        } catch (FeignException e) {
            log.entry("foundry_client_object_type_failure").error(e);
            return Stream.empty();
        }
    }

    @NotNull
    public Optional<Resource> getResourceWithoutDecoration(String rid) {
        log.entry("foundry_client_resource_without_decoration").with("rid", rid).debug();
        try {
            // The Optional comes from the API as is; only Feign errors are turned into an empty
            // result here.
            return api.getResourceWithoutDecoration(rid);
        } catch (FeignException e) {
            log.entry("foundry_client_resource_failure").with("rid", rid).error(e);
            return Optional.empty();
        }
    }

    @NotNull
    public Optional<Resource> getResource(String rid) {
        log.entry("foundry_client_resource_with_decoration").with("rid", rid).debug();
        try {
            // Same lookup with RESOURCE_DECORATIONS requested, so the returned resource can
            // include path, markings and descriptions.
            return api.getResource(rid, RESOURCE_DECORATIONS);
        } catch (FeignException e) {
            // Both resource lookups log under the same failure key, so only the preceding debug
            // entry tells which variant failed.
            log.entry("foundry_client_resource_failure").with("rid", rid).error(e);
            return Optional.empty();
        }
    }

    @NotNull
    public Optional<DatasetMetadata> getDatasetMetadata(String rid) {
        try {
            log.entry("foundry_client_dataset_metadata").debug();
            return api.getDatasetMetadata(rid);
        } catch (FeignException e) {
            log.entry("foundry_client_dataset_metadata_failure").error(e);
            return Optional.empty();
        }
    }

    @NotNull
    public Optional<DatasetSchema> getDatasetSchema(String rid) {
        try {
            log.entry("foundry_client_dataset_schema").with("rid", rid).debug();
            // Unwraps the schema from its response wrapper; if the wrapper holds a null schema,
            // Optional.map gives an empty result.
            return api.getDatasetSchema(rid).map(DatasetSchemaResponse::getSchema);
        } catch (FeignException e) {
            log.entry("foundry_client_dataset_schema_failure").with("rid", rid).error(e);
            return Optional.empty();
        }
    }

    @Override
    public void close() {
        // Only logs; the client holds no resource of its own to release, and the FoundryApi is not
        // closed here.
        log.entry("foundry_client_close").debug();
    }

    public List<String[]> getDatasample(String rid, int sampleSize) {
        log.entry("foundry_client_data_sample").with("rid", rid).debug();

        // The Feign response is closed by try-with-resources whether or not the body is read; the
        // table is requested in CSV format with sampleSize forwarded to readTable.
        try (feign.Response response = api.readTable(rid, sampleSize, "CSV")) {
            // Integer division keeps only 2xx statuses, e.g. 200/100 = 2 passes while 404/100 = 4
            // returns no rows; a missing body also returns no rows.
            if (response.body() == null || response.status() / 100 != 2) {
                return List.of();
            }
            // The whole body is read into memory and decoded as UTF-8 before parsing.
            final String content = new String(response.body().asInputStream().readAllBytes(), StandardCharsets.UTF_8);
            return parseContentToCSV(content);
        } catch (FeignException e) {
            log.entry("foundry_client_data_sample_failure").with("rid", rid).error(e);
            return List.of();
        } catch (IOException e) {
            log.entry("foundry_client_data_sample_read_failure").with("rid", rid).error(e);
            return List.of();
        }
    }

    /**
     * Parse failures give an empty list without logging, so to callers a malformed sample looks
     * the same as an empty one.
     */
    private static List<String[]> parseContentToCSV(final String content) {
        try {
            return HttpCsvMapper.of().readFromString(content);
        } catch (IOException e) {
            return List.of();
        }
    }

    @NotNull
    public Map<String, PalantirConnectionConfiguration> getConfigurationConnectionsBatch(final List<String> connectionRids) {
        log.entry("foundry_client_v2_get_configuration_connections_batch").with("connectionRids", connectionRids).debug();
        try {
            // One request entry per rid, in input order; an empty rid list still sends an empty
            // batch.
            var request = connectionRids.stream()
                    .map(rid -> ConnectionConfigurationBatchRequest.builder().connectionRid(rid).build())
                    .collect(Collectors.toList());
            // A null response, or a response whose data is null, yields an empty map, as does a
            // Feign failure.
            return Optional.ofNullable(api.getConfigurationConnectionsBatch(request))
                    .map(ConnectionConfigurationBatchResponse::getData)
                    .orElse(Collections.emptyMap());
        } catch (FeignException e) {
            log.entry("foundry_client_get_configuration_connections_batch_failure").with("connectionRids", connectionRids).error(e);
            return Collections.emptyMap();
        }
    }

    public Optional<OntologyFullMetadata> getOntologyFullMetadata(final String apiNameOrRid) {
        log.entry("foundry_client_v2_get_ontology_full_metadata").with("apiNameOrRid", apiNameOrRid).debug();
        try {
            return api.getOntologyFullMetadata(apiNameOrRid, true);
        } catch (FeignException e) {
            log.entry("foundry_client_get_ontology_full_metadata_failure").with("apiNameOrRid", apiNameOrRid).error(e);
            return Optional.empty();
        }
    }

    public Optional<View> getView(final String viewDatasetRid) {
        log.entry("foundry_client_v2_get_view").with("viewDatasetRid", viewDatasetRid).debug();
        try {
            // As in the other lookups, only FeignException is caught; any other runtime exception
            // from the API reaches the caller.
            return api.getView(viewDatasetRid);
        } catch (FeignException e) {
            log.entry("foundry_client_get_view_failure").with("viewDatasetRid", viewDatasetRid).error(e);
            return Optional.empty();
        }
    }
}
