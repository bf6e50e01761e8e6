/*
 * Builds a catalog of Foundry dataset resources and turns requested resources into full dataset
 * items, and also forwards data sample requests to a sampler. The inventory comes either from a
 * file of RIDs read through the file system client or from discovery over collections or the full
 * resource listing. Both inventory paths convert each resource into an ItemRef whose prefix
 * depends on whether the RID appears in the ontology dataset RID list. Extraction parses each
 * designator to a RID, fetches the resource, and fills a Dataset from collections, ontology
 * entities, markings, path, schema and view. The data source identifier fixed in the constructor
 * is shared by inventory entries, extracted datasets and backing-dataset references.
 */
package almero.connector.palantir.foundry.v2;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import almero.connector.Item;
import almero.connector.common.IdentificationProperty;
import almero.connector.common.ItemDesignator;
import almero.connector.common.ItemIdentifier;
import almero.connector.common.ItemInventory;
import almero.connector.common.ItemReference;
import almero.connector.commons.InvalidScannerArgumentException;
import almero.connector.commons.fsclient.FsClient;
import almero.connector.commons.fsclient.FsUrl;
import almero.connector.commons.itemdesignator.InvalidItemDesignatorException;
import almero.connector.commons.itemdesignator.ItemDesignatorProcessor;
import almero.connector.commons.log.SimpleLogger;
import almero.connector.commons.log.TracingContext;
import almero.connector.commons.referential.PalantirFoundryDataSourceIdentifier;
import almero.connector.commons.referential.PalantirFoundryDatasetIdentifier;
import almero.connector.commons.referential.PalantirFoundryItemDesignator;
import almero.connector.commons.util.DateUtil;
import almero.connector.commons.util.StringUtil;
import almero.connector.datasampling.DataSampleConnection;
import almero.connector.datasampling.DataSampleRequest;
import almero.connector.datasampling.DataSampleResponse;
import almero.connector.dataset.Dataset;
import almero.connector.datasource.DataSource;
import almero.connector.field.Field;
import almero.connector.inventory.ExtractionRequest;
import almero.connector.inventory.ExtractionResponse;
import almero.connector.inventory.InventoryConnection;
import almero.connector.palantir.foundry.v2.client.FoundryClient;
import almero.connector.palantir.foundry.v2.client.model.v1.CollectionChild;
import almero.connector.palantir.foundry.v2.client.model.v1.ColumnMetadata;
import almero.connector.palantir.foundry.v2.client.model.v1.DatasetMetadata;
import almero.connector.palantir.foundry.v2.client.model.v1.DatasetSchema;
import almero.connector.palantir.foundry.v2.client.model.v1.FieldSchema;
import almero.connector.palantir.foundry.v2.client.model.v1.Resource;
import almero.connector.palantir.foundry.v2.client.model.v1.ResourceIdentifier;
import almero.connector.palantir.foundry.v2.client.model.v1.ontology.OntologyEntity;
import almero.connector.palantir.foundry.v2.client.model.v2.view.BackingDataset;
import almero.connector.palantir.foundry.v2.client.model.v2.view.PrimaryKey;
import almero.connector.palantir.foundry.v2.client.model.v2.view.View;
import almero.connector.property.PropertiesBuilder;
import almero.connector.property.PropertyDefinition;

/**
 * Serves both inventory and data sampling for one Foundry connection. Only resources whose RID is
 * a dataset become items, and every item belongs to a single data source derived from the base URL
 * host.
 */
public class FoundryInventoryConnection implements InventoryConnection, DataSampleConnection {
    private static final SimpleLogger log = SimpleLogger.of(FoundryInventoryConnection.class);

    /**
     * Supplies the inventory file path and the withOntology and fromDataCatalog switches, which
     * are read again on every call rather than cached. inventory() takes its tracing connection
     * code from here, while getDataSources and extractItems use the connectionCode field.
     */
    @NotNull
    private final FoundryConfiguration config;
    @NotNull
    private final FoundryClient foundryClient;
    /**
     * Needed only when an inventory file path is configured; getInputStream throws a
     * FoundryException when it is null at that point.
     */
    @Nullable
    private final FsClient fsClient;
    @NotNull
    private final String connectionCode;
    @NotNull
    private final FoundryDataSampler dataSampler;
    /**
     * Its collectionFilter is applied to collection names during data catalog discovery and to the
     * COLLECTIONS property, but not inside isRidFromDataCatalog.
     */
    @NotNull
    private final FoundryFilter filter;

    /**
     * Computed once in the constructor and attached to every ItemInventory, every extracted
     * Dataset and every backing-dataset reference, so all of them share one data source.
     */
    @NotNull
    private final PalantirFoundryDataSourceIdentifier datasourceIdentifier;

    /**
     * Reads the "rid" identification property of a designator. A designator that is not a Palantir
     * Foundry one gives an empty result instead of an exception.
     */
    public static Optional<String> resourceIdentifier(ItemDesignator itemDesignator) {
        // The conversion is the only step that can raise InvalidScannerArgumentException here; a
        // Palantir designator without a unique "rid" value still returns an empty Optional rather
        // than throwing.
        try {
            PalantirFoundryItemDesignator palantirDesignator =
                    PalantirFoundryItemDesignator.from(itemDesignator);
            return palantirDesignator.getItemIdentifier().getUniquePropertyValue("rid");
        } catch (InvalidScannerArgumentException e) {
            return Optional.empty();
        }
    }

    /**
     * Matches only paths with at least two segments after the leading slash and a slash after the
     * second. For example, "/Acme/Sales/raw/orders" gives organization "Acme" and project "Sales".
     * "/Acme/Sales" does not match.
     */
    private static final Pattern PATH_PATTERN = Pattern.compile("^/(?<organization>[^/]+)/(?<project>[^/]+)/.*$");
    /**
     * The %s placeholder receives the host held by the data source identifier, which may be the
     * whole base URL when no host could be extracted.
     */
    public static final String PALANTIR_FOUNDRY_DATA_SOURCE_NAME = "Palantir Foundry - %s";

    public FoundryInventoryConnection(@NotNull final FoundryConfiguration config,
                                      @NotNull final String baseUrl,
                                      @NotNull final FoundryClient client,
                                      @Nullable final FsClient fsClient,
                                      @NotNull final FoundryDataSampler dataSampler,
                                      @NotNull final String connectionCode,
                                      @NotNull final FoundryFilter filter) {
        this.config = config;
        this.foundryClient = client;
        this.fsClient = fsClient;
        this.dataSampler = dataSampler;
        this.connectionCode = connectionCode;
        this.filter = filter;
        // Two connections whose base URLs share a host get the same data source identifier.
        this.datasourceIdentifier = PalantirFoundryDataSourceIdentifier.of(extractHost(baseUrl));
    }

    @NotNull
    private static String extractHost(@NotNull String baseUrl) {
        // Use the host of the base URL, or the base URL itself when it has no host or cannot be parsed
        try {
            // URI.create throws IllegalArgumentException on malformed text, and a string without a
            // scheme or authority, such as a bare relative path, parses with a null host; both
            // cases fall back to the raw base URL.
            final String host = URI.create(baseUrl).getHost();
            return StringUtil.nonEmpty(host) ? host : baseUrl;
        } catch (IllegalArgumentException e) {
            return baseUrl;
        }
    }

    //region DATA SOURCE
    @Override
    public List<DataSource> getDataSources() {
        // This context uses the connectionCode field and is only attached to the debug log entry.
        final TracingContext ctx = TracingContext.inventory(connectionCode);
        log.entry("foundry_get_data_sources").context(ctx)
                .with("connectionUrl", config.getConnectionUrl()).debug();

        // Always exactly one data source, so every item produced by this connection must reference
        // this same identifier.
        return List.of(
                DataSource.builder()
                        .name(String.format(PALANTIR_FOUNDRY_DATA_SOURCE_NAME, datasourceIdentifier.getHost()))
                        .identifier(datasourceIdentifier)
                        .build());
    }
    //endregion

    //region INVENTORY
    @Override
    public Stream<ItemInventory> inventory() {
        // An inventory file path, when configured, replaces discovery entirely. Collections and
        // the resource listing are then not queried.
        return TracingContext.inventory(config.getConnectionCode()).with(() -> {
            // Discovery or file reading below runs to completion inside this supplier before any
            // stream is handed back.
            log.entry("foundry_inventory_start").info();

            final List<ItemRef> itemRefs;
            if (config.getInventoryFilePath() != null) {
                itemRefs = inventoryFromRids();
            } else {
                itemRefs = discoverInventory();
            }
            log.entry("foundry_inventory_success").with("count", itemRefs.size()).info();
            // The list is already complete, so every Foundry call has been made; only the
            // conversion to ItemInventory happens lazily when the caller consumes the stream.
            return itemRefs.stream().map(itemRef -> itemRef.toItemInventory(datasourceIdentifier));
        });
    }

    @NotNull
    private List<ItemRef> inventoryFromRids() {
        final FsUrl inventoryFilePath = config.getInventoryFilePath();
        log.entry("foundry_inventory_from_file_system").with("inventory_file_path", inventoryFilePath).info();

        // Ontology RIDs are fetched once, before the file is opened, and shared by every line of
        // the file.
        final List<String> ontologyDatasetRids =
                config.isWithOntology() ? retrieveOntologyDatasetRids() : List.of();

        // Closing the readers also closes the stream obtained from the file system client.
        try (final InputStreamReader in = new InputStreamReader(getInputStream(inventoryFilePath, fsClient, log), StandardCharsets.UTF_8);
             final BufferedReader br = new BufferedReader(in)) {
            // distinct() runs on the raw lines before trim(), so two lines that differ only by
            // surrounding whitespace both pass and the same RID can be fetched twice. Lines whose
            // RID is not a dataset are dropped before any Foundry call.
            return br.lines().
                    distinct().
                    map(String::trim).
                    map(ResourceIdentifier::of).
                    filter(ResourceIdentifier::isDataset).
                    map(rid -> {
                        // This path uses getResourceWithoutDecoration, whereas discovery and
                        // extraction use getResource. An absent resource is logged as an error and
                        // then dropped by flatMap, so a stale RID in the file does not fail the
                        // inventory.
                        final Optional<Resource> resource =
                                foundryClient.getResourceWithoutDecoration(rid.getRid());
                        if (resource.isEmpty()) {
                            log.entry("foundry_inventory_from_rids_resource_not_found").with("rid", rid).error();
                        }
                        return resource;
                    }).
                    flatMap(Optional::stream).
                    map(resource -> toItemRef(resource, ontologyDatasetRids)).
                    filter(Objects::nonNull).
                    collect(Collectors.toList());

        } catch (final IOException e) {
            // Read failures abort the whole inventory rather than returning a partial list.
            throw log.entry("foundry_inventory_from_given_rids_failure")
                    .with("inventory_file_path", inventoryFilePath)
                    .exception(m -> new FoundryException(m, e));
        }
    }

    @NotNull
    private InputStream getInputStream(FsUrl inventoryFilePath, FsClient fsClient, SimpleLogger log) {
        if (fsClient == null) {
            throw log.entry("foundry_inventory_fs_client_missing")
                    .with("inventory_file_path", inventoryFilePath)
                    .exception(FoundryException::new);
        }
        // TracingContext.current() passes the context in effect during inventory() to the file
        // system client.
        final InputStream is = fsClient.inputStream(TracingContext.current(), inventoryFilePath);
        // A null stream is treated as a missing file and aborts the inventory with a
        // FoundryException.
        if (is == null) {
            throw log.entry("foundry_inventory_file_not_found")
                    .with("inventory_file_path", inventoryFilePath)
                    .exception(FoundryException::new);
        }

        return is;
    }

    @NotNull
    private List<ItemRef> discoverInventory() {
        log.entry("foundry_discover_inventory").info();

        // Fetched before either discovery branch so that the RAW or ONTOLOGY prefix can be chosen
        // per resource in toItemRefs.
        final List<String> ontologyDatasetRids =
                config.isWithOntology() ? retrieveOntologyDatasetRids() : List.of();

        final Stream<ResourceIdentifier> datasetRids;
        // Data catalog mode lists only children of collections whose names pass the filter.
        // distinct() on the raw RID strings means a dataset placed in two collections is fetched
        // only once.
        if (config.isFromDataCatalog()) {
            datasetRids = foundryClient
                    .getCollections()
                    .filter(c -> filter.collectionFilter(c.getName()))
                    .flatMap(collection -> foundryClient.getCollectionChildren(collection.getRid()))
                    .map(CollectionChild::getRid)
                    .filter(Objects::nonNull)
                    .distinct()
                    .map(ResourceIdentifier::of)
                    .filter(ResourceIdentifier::isDataset);
        } else {
            // Without the data catalog switch every resource the client lists is considered; no
            // collection filter applies and no de-duplication is done.
            datasetRids = foundryClient
                    .getAllResources()
                    .filter(Objects::nonNull)
                    .map(Resource::getRid)
                    .map(ResourceIdentifier::of)
                    .filter(ResourceIdentifier::isDataset);
        }

        // Collecting here forces every resource fetch to complete before the inventory is
        // returned.
        return toItemRefs(datasetRids, ontologyDatasetRids).collect(Collectors.toList());
    }

    @NotNull
    private List<@NotNull String> retrieveOntologyDatasetRids() {
        // The list is only used for exact contains() checks, so duplicates across ontology
        // entities are removed and non-dataset RIDs are excluded before it is returned.
        return foundryClient
                .getOntologyEntities()
                .flatMap(OntologyEntity::getDatasetRids)
                .filter(Objects::nonNull)
                .distinct()
                .map(ResourceIdentifier::of)
                .filter(ResourceIdentifier::isDataset)
                .map(ResourceIdentifier::getRid)
                .sorted()
                .collect(Collectors.toList());
    }

    @NotNull
    private Stream<ItemRef> toItemRefs(@NotNull final Stream<ResourceIdentifier> rids, List<String> ontologyDatasetRids) {
        // Resources that getResource cannot find are dropped without logging here, unlike the
        // file-based path.
        return rids.map(rid -> foundryClient.getResource(rid.getRid())).
                filter(Optional::isPresent).
                map(Optional::get).
                map(resource -> toItemRef(resource, ontologyDatasetRids)).
                filter(Objects::nonNull);
    }

    @Nullable
    private ItemRef toItemRef(@NotNull final Resource resource, @NotNull List<String> ontologyDatasetRids) {
        try {
            // Any exception in this block, for example from ResourceIdentifier.of or the builder,
            // is caught below and turned into null, so one bad resource does not abort the
            // inventory or extraction.
            final ResourceIdentifier resourceIdentifier = ResourceIdentifier.of(resource.getRid());
            // The membership check is an exact, case-sensitive string match against the ontology
            // list; a RID not in the list, or any RID when ontology support is off, gets the RAW
            // prefix.
            final FoundryDatasetPrefix prefix =
                    ontologyDatasetRids.contains(resource.getRid()) ? FoundryDatasetPrefix.ONTOLOGY : FoundryDatasetPrefix.RAW;

            final ItemRef itemRef = ItemRef.builder().
                    resourceIdentifier(resourceIdentifier).
                    prefix(prefix.getValue()).
                    name(resource.getName()).
                    build();

            // Only dataset refs are logged, but non-dataset refs are still returned; the inventory
            // callers have already filtered to dataset RIDs before calling this.
            if (itemRef != null && itemRef.isDataset()) {
                log.entry("palantir_foundry_connector_item_ref").with("item_ref", itemRef).info();
            }
            return itemRef;
        } catch (Exception e) {
            log.entry("palantir_foundry_connector_item_ref_failure")
                    .with("resource", resource).error(e);
            // Callers filter out this null, and parseResource reports it as a resource not found.
            return null;
        }
    }

    //endregion

    @Override
    public ExtractionResponse extractItems(final ExtractionRequest request) {
        // Ontology RIDs are fetched once per request and shared by every item in it. The list is
        // empty when ontology support is off.
        final List<String> ontologyDatasetRids =
                config.isWithOntology() ? retrieveOntologyDatasetRids() : List.of();

        // Each designator is parsed with toRid and extracted with extractItem inside the context
        // the processor passes. defaultResult gives an empty stream as the fallback result, and
        // flatMap(Function.identity()) merges the per-designator streams into one item stream.
        final Stream<Item> items =
                ItemDesignatorProcessor.<String, Stream<Item>>builder("palantir_foundry_connector_extract_item")
                        .parser(FoundryInventoryConnection::toRid)
                        .processor((ctx, rid) -> ctx.with(() -> extractItem(rid, ontologyDatasetRids)))
                        .defaultResult(Stream::empty)
                        .build()
                        .process(connectionCode, request.getItemsToExtract())
                        .flatMap(Function.identity());

        return new ExtractionResponse(items);
    }

    //region EXTRACT
    @NotNull
    private static String toRid(ItemDesignator designator) throws InvalidItemDesignatorException {
        // A designator without a "rid" property is reported as invalid rather than skipped
        // silently.
        return resourceIdentifier(designator).orElseThrow(() -> new InvalidItemDesignatorException("Invalid item designator: " + designator));
    }

    @NotNull
    private Stream<Item> extractItem(final String rid, List<String> ontologyDatasetRids) {
        // fetch dataset
        log.entry("palantir_foundry_connector_get_dataset").with("rid", rid).info();
        // A missing resource yields an empty stream without any log entry of its own, and each RID
        // yields at most one item.
        return foundryClient
                .getResource(rid)
                .flatMap(resource -> parseResource(rid, resource, ontologyDatasetRids))
                .stream();
    }

    /**
     * Builds the dataset item. It returns empty when conversion fails, when the fetched resource
     * reports a different RID, or when its name is empty.
     */
    private Optional<Item> parseResource(String rid, Resource resource, List<String> ontologyDatasetRids) {
        // fetch dataset properties
        final ItemRef reference = toItemRef(resource, List.of());
        // The reference is built with an empty ontology list, so its prefix is always RAW; it
        // serves only to validate the resource, and null here means conversion threw.
        if (reference == null) {
            log.entry("palantir_foundry_connector_resource_not_found")
                    .with("rid", rid)
                    .error();
            return Optional.empty();
        } else if (!rid.equals(reference.getResourceIdentifier().getRid())) {
            // This exact comparison rejects a resource whose RID differs from the requested one,
            // even when they differ only in letter case.
            log.entry("palantir_foundry_connector_resource_identifier_mismatch")
                    .with("rid", rid).error();
            return Optional.empty();
        } else if (StringUtil.isEmpty(resource.getName())) {
            log.entry("palantir_foundry_connector_resource_name_missing").with("rid", rid).error();
            return Optional.empty();
        }
        log.entry("palantir_foundry_connector_item_found").with("rid", rid).debug();

        // Ends up holding "Data Catalog", "Ontology", both of them, or neither, in that order.
        final List<String> from = new ArrayList<>();
        // Checks every collection, ignoring the collection filter, and compares RIDs
        // case-insensitively. A dataset can therefore be marked "Data Catalog" while its filtered
        // COLLECTIONS list is empty.
        if (isRidFromDataCatalog(rid)) {
            from.add("Data Catalog");
        }

        // Gather ontology(ies)
        final List<OntologyEntity> objectTypes =
                foundryClient
                        .getOntologyEntities()
                        .filter(Objects::nonNull)
                        .filter(f -> f.isDatasetExists(resource.getRid()))
                        .peek(elt -> log.entry("ontology_entity").with("object_type", elt).debug())
                        .collect(Collectors.toList());

        // Entities were selected with isDatasetExists on the resource RID, which equals the
        // requested RID after the mismatch check above.
        if (!objectTypes.isEmpty()) {
            from.add("Ontology");
        }

        // formatDate returns null for missing or unparsable dates, so CREATION_DATE and
        // MODIFICATION_DATE can be given null values here.
        final PropertiesBuilder propertiesBuilder = PropertiesBuilder.create()
                .put(PalantirFoundryProperties.CREATION_DATE, formatDate(resource.getCreatedTime()))
                .put(PalantirFoundryProperties.MODIFICATION_DATE, formatDate(resource.getModifiedTime()))
                .put(PalantirFoundryProperties.FROM, from)
                .put(PalantirFoundryProperties.COLLECTIONS,
                        resource.getCollectionNames()
                                .filter(filter::collectionFilter)
                                .collect(Collectors.toList()))
                .put(PalantirFoundryProperties.OBJECT_TYPES,
                        objectTypes.stream()
                                .map(OntologyEntity::getName)
                                .collect(Collectors.toList()));

        // MARKINGS is omitted when the joined names form an empty string.
        final String markings = resource.getMarkingNames().collect(Collectors.joining(","));
        if (!markings.isEmpty()) {
            propertiesBuilder.put(PalantirFoundryProperties.MARKINGS, markings);
        }

        // Organization, project and location are set only when the path matches PATH_PATTERN. A
        // non-matching path is neither stored nor logged. The project is stored as a one-element
        // array.
        if (StringUtil.nonEmpty(resource.getPath())) {
            final Matcher matcher = PATH_PATTERN.matcher(resource.getPath());
            if (matcher.matches()) {
                propertiesBuilder.put(PalantirFoundryProperties.ORGANIZATION, matcher.group("organization"));
                // With the path "/Acme/Sales/raw/orders" this stores ["Sales"], next to
                // ORGANIZATION "Acme" and LOCATION set to the whole path.
                propertiesBuilder.put(PalantirFoundryProperties.PROJECT, new String[]{matcher.group("project")});
                propertiesBuilder.put(PalantirFoundryProperties.LOCATION, resource.getPath());
            }
        } else {
            // Only a null or empty path is logged; a present path that fails the pattern leaves
            // the location properties unset without any log entry.
            log.entry("palantir_foundry_connector_resource_path_missing")
                    .with("rid", rid).with("resource", resource).warn();
        }

        // get dataset schema
        final List<Field> fields = new ArrayList<>();
        // Without a schema the dataset has no fields and no DATASET_FORMAT property.
        final Optional<DatasetSchema> schemaOpt = foundryClient.getDatasetSchema(rid);
        if (schemaOpt.isPresent()) {
            final DatasetSchema schema = schemaOpt.get();
            // Ontology entities are passed in so each field can pick up its object type property
            // mapping.
            fields.addAll(extractDatasetFields(rid, schema, objectTypes));
            propertiesBuilder.put(PalantirFoundryProperties.DATASET_FORMAT, schema.getFormat());
        } else {
            // dataset schema not available nominal case.
            log.entry("palantir_foundry_connector_missing_data_schema")
                    .with("rid", rid).with("resource", resource).warn();
        }

        // view to obtain primary keys
        final Optional<View> viewOpt = foundryClient.getView(rid);
        // Optional.map turns a missing view, primary key or column list into no keys.
        final Stream<String> viewPrimaryKeys = viewOpt
                .map(View::getPrimaryKey)
                .map(PrimaryKey::getColumns)
                .stream()
                .flatMap(Collection::stream);

        // Backing datasets are referenced within this connection's data source, whatever host they
        // live on.
        final List<ItemReference> sourceDatasets = viewOpt.map(View::getBackingDatasets)
                .stream()
                .flatMap(Collection::stream)
                .map(BackingDataset::getDatasetRid)
                .map(backingRid -> datasourceIdentifier.toItemReference(PalantirFoundryDatasetIdentifier.of(backingRid)))
                .collect(Collectors.toList());

        // Ontology primary keys are looked up only for RIDs referenced by an ontology. This never
        // happens when ontology support is off, because the list is then empty.
        final Stream<String> ontologyPrimaryKeys =
                ontologyDatasetRids.contains(rid) ?
                        foundryClient.getOntologyFullMetadata(rid).stream()
                                .flatMap(meta -> meta.getObjectTypes().values().stream()
                                        .map(obj -> obj.getObjectType().getPrimaryKey()))
                        : Stream.empty();

        // The item identifier uses the requested RID under the "rid" property. Primary keys list
        // view keys first, then ontology keys, with duplicates removed; view keys [id, day] with
        // ontology key id give identifiers id and day, each keyed by "name".
        return Optional.of(Dataset.builder()
                .id(ItemIdentifier.of(IdentificationProperty.of("rid", rid)))
                .name(resource.getName())
                .dataSourceIdentifier(datasourceIdentifier)
                .fields(fields)
                .description(getDatasetDescription(resource))
                .properties(propertiesBuilder.build())
                .primaryKeyIdentifiers(Stream.concat(viewPrimaryKeys, ontologyPrimaryKeys)
                        .distinct()
                        .map(key -> ItemIdentifier.of(IdentificationProperty.of("name", key)))
                        .collect(Collectors.toList()))
                .sourceDatasets(sourceDatasets)
                .build());
    }

    @NotNull
    private static String getDatasetDescription(Resource resource) {
        // Blank parts are skipped and the remaining ones are joined with " - ". For example,
        // "Orders" with a whitespace-only long description gives "Orders", while both present give
        // "Orders - Full order history", and both missing give an empty string rather than null.
        return Stream.of(resource.getDescription(), resource.getLongDescription())
                .filter(Objects::nonNull)
                .filter(d -> !d.trim().isEmpty())
                .collect(Collectors.joining(" - "));
    }

    private boolean isRidFromDataCatalog(String rid) {
        // Walks every collection and all of its children on each extracted item, stopping at the
        // first case-insensitive match.
        return foundryClient
                .getCollections()
                .flatMap(collection -> foundryClient.getCollectionChildren(collection.getRid()))
                .map(CollectionChild::getRid)
                .filter(StringUtil::nonEmpty)
                .anyMatch(childRid -> childRid.equalsIgnoreCase(rid));
    }

    @NotNull
    private List<Field> extractDatasetFields(final String rid,
                                             @NotNull final DatasetSchema dataSchema,
                                             List<OntologyEntity> objectTypes) {
        try {
            log.entry("palantir_foundry_connector_extract_source_fields_start")
                    .with("rid", rid)
                    .with("dataSchema", dataSchema)
                    .debug();
            // This counter is shared across fields to give consecutive native indexes.
            final AtomicInteger index = new AtomicInteger();
            // Null schema fields and fields that toField rejects are dropped. Because the index is
            // only taken after the name and type checks, fields a, one with a null name, and b
            // receive native indexes 0 and 1.
            return dataSchema
                    .getFields()
                    .filter(Objects::nonNull)
                    .map(elt -> toField(rid, elt, objectTypes, index))
                    .filter(Objects::nonNull)
                    .collect(Collectors.toList());
        } catch (Exception e) {
            // A failure while streaming the schema drops every field, but the dataset is still
            // built and its DATASET_FORMAT is still set by the caller.
            log.entry("palantir_foundry_connector_extract_source_fields_failure")
                    .with("rid", rid)
                    .with("dataSchema", dataSchema)
                    .error(e);
            return List.of();
        }
    }

    @Nullable
    private Field toField(@NotNull String rid,
                          @NotNull FieldSchema fieldSchema,
                          List<OntologyEntity> objectTypes,
                          @NotNull AtomicInteger index) {
        // Any exception in this method drops only this field and leaves the rest of the schema
        // intact.
        try {
            final String name = fieldSchema.getName();
            if (name == null) {
                log.entry("palantir_foundry_connector_field_name_missing").with("field_schema", fieldSchema).error();
                return null;
            }
            final String type = fieldSchema.getType();
            if (type == null) {
                log.entry("palantir_foundry_connector_field_type_missing").with("field_schema", fieldSchema).error();
                return null;
            }

            // getDatasetMetadata is called once for every field. The description is looked up by
            // field name in the column metadata, and a missing metadata entry, column or
            // description leaves it null.
            final Field field = Field.builder()
                    .id(PalantirFoundryDatasetIdentifier.fieldRelativeIdentifier(name))
                    .name(name)
                    .nativeIndex(index.getAndIncrement())
                    .nativeType(type)
                    .dataType(PalantirFoundryType.of(type).getDataType())
                    .description(
                            foundryClient.getDatasetMetadata(rid)
                                    .map(DatasetMetadata::getColumnMetadata)
                                    .map(colMetadata -> colMetadata.get(name))
                                    .map(ColumnMetadata::getDescription)
                                    .orElse(null))
                    .nullable(Optional.ofNullable(fieldSchema.getNullable()).orElse(Boolean.TRUE))
                    .properties(PropertiesBuilder.create()
                            .put(PalantirFoundryProperties.OBJECT_TYPE_PROPERTY_MAPPING,
                                    objectTypes.stream()
                                            .flatMap(elt -> Stream.ofNullable(elt.getPropertyMapping(name)))
                                            .findFirst()
                                            .orElse(null))
                            .build())
                    .build();
            log.entry("palantir_foundry_connector_field").with("source_field", field).debug();
            return field;
        } catch (Exception e) {
            log.entry("palantir_foundry_connector_field_failure")
                    .with("fieldSchema", fieldSchema)
                    .error(e);
            return null;
        }
    }

    //endregion

    @Nullable
    private String formatDate(final String value) {
        // Logs at debug first, then returns null with a warning for empty input.
        try {
            log.entry("palantir_foundry_connector_date_format")
                    .with("value", value)
                    .debug();
            if (StringUtil.isEmpty(value)) {
                log.entry("palantir_foundry_connector_missing_date")
                        .with("value", value)
                        .warn();
                return null;
            }
            // Instant.parse accepts only ISO-8601 instants in UTC such as those ending in "Z"; any
            // other text throws, and the catch below logs a warning and returns null.
            return DateUtil.display(Instant.parse(value));
        } catch (Exception e) {
            log.entry("palantir_foundry_connector_date_format_failure")
                    .with("value", value)
                    .warn(e);
            return null;
        }
    }

    @Override
    public Set<PropertyDefinition> getProperties() {
        // The property definitions come entirely from PalantirFoundryProperties, the same class
        // whose keys parseResource and toField fill in.
        return PalantirFoundryProperties.getProperties();
    }

    /**
     * Nothing is released here; the Foundry and file system clients passed to the constructor are
     * not closed by this connection.
     */
    @Override
    public void close() throws Exception {
    }

    //region DATA SAMPLING

    @Override
    public DataSampleResponse collectDataSample(DataSampleRequest request) {
        // The response wraps null when the designator has no RID or the sampler returns nothing.
        return new DataSampleResponse(resourceIdentifier(request.getItemDesignator())
                .flatMap(i -> dataSampler.processDataSample(i, request.getSampleSize()))
                .orElse(null));
    }

    //endregion
}
