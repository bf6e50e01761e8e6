/*
 * Declares the HTTP calls made to a Foundry instance, one annotated method per endpoint:
 * collections, resources, dataset metadata and schemas, ontologies, views, connection
 * configuration and table reads. The JAX-RS annotations set each method's verb, path and
 * parameters. @PathParam values fill the braces in the path, @QueryParam values go into the query
 * string, and an unannotated argument becomes the request body. Paged listings come in pairs: one
 * call without a token for the first page, and an overload that adds pageToken.
 */
package almero.connector.palantir.foundry.v2.client.feign;

import java.util.List;
import java.util.Optional;

import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.QueryParam;

import almero.connector.palantir.foundry.v2.client.model.v1.CollectionChild;
import almero.connector.palantir.foundry.v2.client.model.v1.DatasetMetadata;
import almero.connector.palantir.foundry.v2.client.model.v1.DatasetSchemaResponse;
import almero.connector.palantir.foundry.v1.client.model.FoundryCollection;
import almero.connector.palantir.foundry.v2.client.model.v1.Resource;
import almero.connector.palantir.foundry.v2.client.model.v1.Response;
import almero.connector.palantir.foundry.v2.client.model.v1.ontology.OntologyEntityRequest;
import almero.connector.palantir.foundry.v2.client.model.v1.ontology.OntologyEntityResponse;
import almero.connector.palantir.foundry.v2.client.model.v1.ontology.OntologyRegistryResponse;
import almero.connector.palantir.foundry.v2.client.model.v2.connection.ConnectionConfigurationBatchRequest;
import almero.connector.palantir.foundry.v2.client.model.v2.connection.ConnectionConfigurationBatchResponse;
import almero.connector.palantir.foundry.v2.client.model.v2.ontology.OntologyFullMetadata;
import almero.connector.palantir.foundry.v2.client.model.v2.view.View;

/** REST API Endpoints of the Foundry API. */
public interface FoundryApi {

  //// COLLECTIONS ENDPOINTS ////

  @GET
  @Path("/compass/api/collections")
  Response<FoundryCollection> getCollections();

  /**
   * Same path as the call above, with pageToken added to the query string to ask for a page after
   * the first.
   */
  @GET
  @Path("/compass/api/collections")
  Response<FoundryCollection> getCollections(@QueryParam("pageToken") String pageToken);

  /**
   * The collection rid is placed in the {rid} path segment; with no pageToken this asks for the
   * first page of children.
   */
  @GET
  @Path("/compass/api/collections/{rid}/children")
  Response<CollectionChild> getCollectionChildren(@PathParam("rid") String rid);

  /**
   * Overload of the call above that also sends the pageToken query parameter, for requesting a
   * later page of children.
   */
  @GET
  @Path("/compass/api/collections/{rid}/children")
  Response<CollectionChild> getCollectionChildren(
      @PathParam("rid") String rid, @QueryParam("pageToken") String pageToken);

  //// RESOURCE ENDPOINTS ////

  @GET
  @Path("/compass/api/all-resources")
  Response<Resource> getAllResources();

  /**
   * Paged counterpart of getAllResources, sending pageToken to reach pages after the first.
   */
  @GET
  @Path("/compass/api/all-resources")
  Response<Resource> getAllResources(@QueryParam("pageToken") String pageToken);

  /**
   * Each entry in decoration becomes a separate decoration value in the query string.
   */
  @GET
  @Path("/compass/api/resources/{rid}")
  Optional<Resource> getResource(
      @PathParam("rid") String rid, @QueryParam("decoration") List<String> decoration);

  /**
   * Hits the same resource path as getResource but sends no decoration parameter at all.
   */
  @GET
  @Path("/compass/api/resources/{rid}")
  Optional<Resource> getResourceWithoutDecoration(@PathParam("rid") String rid);

  //// DATASET METADATA ENDPOINTS ////

  @GET
  @Path("/foundry-metadata/api/metadata/datasets/{rid}/branches/master/view")
  Optional<DatasetMetadata> getDatasetMetadata(@PathParam("rid") String rid);

  ///// DATASET SCHEMA ENDPOINTS ////

  @GET
  @Path("/foundry-metadata/api/schemas/datasets/{rid}/branches/master")
  Optional<DatasetSchemaResponse> getDatasetSchema(@PathParam("rid") String rid);

  //// ONTOLOGY ENDPOINTS ////

  @GET
  @Path("/phonograph2/api/objects/registry/ontology/all")
  OntologyRegistryResponse getOntologyRegistry();

  /**
   * The request argument has no parameter annotation, so it is serialized as the POST body.
   */
  @POST
  @Path("/ontology-metadata/api/ontology/ontology/bulkLoadEntities")
  OntologyEntityResponse bulkLoadEntities(OntologyEntityRequest request);

  /**
   * The path segment takes either an API name or a rid, as its placeholder name says. Because
   * preview is a primitive boolean, it is sent as true or false on every call.
   */
  @GET
  @Path("/api/v2/ontologies/{apiNameOrRid}/fullMetadata")
  Optional<OntologyFullMetadata> getOntologyFullMetadata(
      @PathParam("apiNameOrRid") String id, @QueryParam("preview") boolean isPreview);

  //// VIEW ENDPOINTS ////

  @GET
  @Path("/api/v2/datasets/views/{viewDatasetRid}")
  Optional<View> getView(@PathParam("viewDatasetRid") String viewDatasetRid);

  // CONNECTION ENDPOINTS ////

  @POST
  @Path("/api/v2/connectivity/connections/getConfigurationBatch")
  ConnectionConfigurationBatchResponse getConfigurationConnectionsBatch(
      List<ConnectionConfigurationBatchRequest> connections);

  //// DATASET ENDPOINTS ////

  @GET
  @Path("/api/v2/datasets/{rid}/readTable")
  feign.Response readTable(
      @PathParam("rid") String datasetRid,
      @QueryParam("rowLimit") int rowLimit,
      @QueryParam("format") String format);
}
