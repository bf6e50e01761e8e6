/*
 * Connects to Foundry through FoundryClient to list datasets, describe one dataset and sample its
 * rows. Inventory builds ItemRef values in one of two ways: from a file of resource identifiers
 * read through FsClient, or by walking Data Catalog collections or all resources. It can then add
 * datasets found through the ontology under the "ontology" prefix, and each ItemRef becomes a
 * SourcePath. Extraction parses a ZeePath back into an ItemRef, fetches the resource again and
 * gathers its metadata, schema fields, ontology mappings and primary keys into one source dataset.
 * Sampling reads a header row plus data rows and converts each text cell using the Foundry type
 * from the dataset schema. The only state is the configuration, the clients and the connection
 * code, all set once at construction.
 */
package almero.connector.palantir.foundry.v1;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import almero.connector.commons.fsclient.FsClient;
import almero.connector.commons.fsclient.FsUrl;
import almero.connector.commons.log.SimpleLogger;
import almero.connector.commons.log.TracingContext;
import almero.connector.commons.util.DateUtil;
import almero.connector.commons.util.StringUtil;
import almero.connector.commons.zeepath.ZeePathProcessor;
import almero.connector.jdk.ConnectorBuilders;
import almero.connector.jdk.JDatasetWithSampleCollect;
import almero.connector.jdk.PropertyValueMap;
import almero.connector.jdk.TagValue;
import almero.connector.palantir.foundry.v1.client.FoundryClient;
import almero.connector.palantir.foundry.v1.client.model.CollectionChild;
import almero.connector.palantir.foundry.v2.client.model.v1.ColumnMetadata;
import almero.connector.palantir.foundry.v1.client.model.DatasetMetadata;
import almero.connector.palantir.foundry.v1.client.model.DatasetSchema;
import almero.connector.palantir.foundry.v1.client.model.FieldSchema;
import almero.connector.palantir.foundry.v1.client.model.Resource;
import almero.connector.palantir.foundry.v1.client.model.ResourceIdentifier;
import almero.connector.palantir.foundry.v1.client.model.ontology.OntologyEntity;
import almero.connector.palantir.foundry.v1.client.model.v2.view.PrimaryKey;
import almero.connector.palantir.foundry.v1.client.model.v2.view.View;
import almero.connector.palantir.foundry.v2.FoundryException;
import almero.connector.sample.DataSample;
import almero.connector.sample.DataSampleBuilder;
import almero.connector.sample.SampleCellValue;
import almero.connector.sample.SampleField;
import almero.connector.source.SourceField;
import almero.connector.source.SourceItem;
import almero.connector.source.SourcePath;
import almero.connector.source.ZeePath;

public class FoundryConnector extends JDatasetWithSampleCollect {

  /**
   * Prefix given to ItemRefs of datasets found only through ontology entities; extraction checks
   * for it before it looks up ontology primary keys.
   */
  public static final String ONTOLOGY_PREFIX = "ontology";
  /**
   * Splits a resource path into its first two segments, and only matches when a third segment
   * follows: "/org1/projA/raw/orders" gives organization "org1" and project "projA", while
   * "/org1/projA" does not match.
   */
  private static final Pattern PATH_PATTERN = Pattern.compile("^/(?<organization>[^/]+)/(?<project>[^/]+)/.*$");
  private static final SimpleLogger log = SimpleLogger.of(FoundryConnector.class);
  /**
   * Foundry connector configuration.
   */
  @NotNull
  private final FoundryConfiguration config;
  /**
   * The client used to access Foundry resources through Foundry API.
   */
  @NotNull
  private final FoundryClient foundryClient;
  /**
   * An optional file system client used to read the inventory file.
   *
   * If it is null, inventory from a file is unavailable.
   */
  @Nullable
  private final FsClient fsClient;

  /**
   * Connection code for the sampling tracing context; inventory and extraction take theirs from
   * config instead.
   */
  @NotNull
  private final String connectionCode;

  private FoundryConnector(@NotNull FoundryConfiguration config, @NotNull FoundryClient client, @Nullable FsClient fsClient, @NotNull String connectionCode) {
    this.config = config;
    this.foundryClient = client;
    this.fsClient = fsClient;
    this.connectionCode = connectionCode;
  }

  /**
   * Build an instance to use the given FoundryConfiguration, FoundryClient, FileSystemClient and connection code
   * to inventory, extract and sample resources on Foundry.
   *
   * config and client are required; fsClient is needed when an inventory file path is configured.
   *
   * @param config The Foundry configuration.
   * @param client The Foundry client.
   * @param fsClient The file system client used to read the inventory file.
   * @param connectionCode The Foundry connection code. Used for the data sampling tracing context.
   * @return The instance
   */
  public static FoundryConnector of(@NotNull FoundryConfiguration config, @NotNull FoundryClient client, @Nullable FsClient fsClient, @NotNull String connectionCode) {
    // Only config and client are null-checked here; a missing fsClient surfaces later, and only if
    // an inventory file path is configured.
    return new FoundryConnector(
        Objects.requireNonNull(config, "Missing Foundry Configuration"),
        Objects.requireNonNull(client, "Missing Foundry Client"),
        fsClient,
        connectionCode);
  }

  /**
   * A configured inventory file path takes priority, and when it is set the Foundry discovery walk
   * is skipped entirely. The list is fully built before the iterator is returned, so every Foundry
   * call happens inside this method.
   */
  @NotNull
  @Override
  public Iterator<SourcePath> doInventory() {
    var ctx = TracingContext.inventory(config.getConnectionCode());
    log.entry("foundry_inventory_start").context(ctx).info();
    List<ItemRef> itemRefs;
    if (config.getInventoryFilePath() != null) {
      itemRefs = inventoryFromRids(ctx);
    } else {
      itemRefs = discoverInventory(ctx);
    }
    log.entry("foundry_inventory_success").context(ctx).with("count", itemRefs.size()).info();
    return itemRefs.stream().map(ItemRef::toSourcePath).iterator();
  }

  @NotNull
  private List<ItemRef> inventoryFromRids(@NotNull TracingContext ctx) {
    // Reads one resource identifier per line, keeps only those that parse as datasets, and fetches
    // each one. Identifiers with no matching resource are logged and dropped instead of failing
    // the run.
    FsUrl inventoryFilePath = config.getInventoryFilePath();
    log.entry("foundry_inventory_from_file_system")
            .with("inventory_file_path", inventoryFilePath)
            .info();
    // try-with-resources closes the reader, and with it the file stream, once the lines are
    // collected or if collection throws.
    try (var br = new BufferedReader(new InputStreamReader(this.getInputStream(ctx, inventoryFilePath), StandardCharsets.UTF_8))) {
      return br.lines().distinct()
              .map(String::trim)
              .map(ResourceIdentifier::of)
              .filter(ResourceIdentifier::isDataset)
              .map(rid -> {
                var resource = foundryClient.getResourceWithoutDecoration(ctx, rid.getRid());
                if (resource.isEmpty()) {
                  log.entry("foundry_inventory_from_rids_resource_not_found").context(ctx).with("rid", rid).error();
                }
                return resource;
              })
              .flatMap(Optional::stream)
              .map(resource -> toItemRef(ctx, resource, null))
              .filter(Objects::nonNull)
              .collect(Collectors.toList());
    } catch (IOException e) {
      // A read failure on the file is wrapped in FoundryException, which aborts the whole
      // inventory.
      throw log.entry("foundry_inventory_from_given_rids_failure").context(ctx)
              .with("inventory_file_path", inventoryFilePath)
              .exception(m -> new FoundryException(m, e));
    }
  }

  /**
   * Both failure cases throw instead of returning null, so the caller can hand the stream straight
   * to the reader.
   */
  private InputStream getInputStream(TracingContext ctx, FsUrl inventoryFilePath) {
    if (fsClient == null) {
      throw log.entry("foundry_inventory_fs_client_missing").context(ctx)
              .with("inventory_file_path", inventoryFilePath)
              .exception(FoundryException::new);
    }

    var is = fsClient.inputStream(ctx, inventoryFilePath);
    if (is == null) {
      throw log.entry("foundry_inventory_file_not_found").context(ctx)
              .with("inventory_file_path", inventoryFilePath)
              .exception(FoundryException::new);
    }
    return is;
  }

  @NotNull
  private List<ItemRef> discoverInventory(@NotNull TracingContext ctx) {
    // Collects dataset ItemRefs either from filtered Data Catalog collections or from all
    // resources. When the ontology is enabled, it then appends the ontology datasets not already
    // listed.
    log.entry("foundry_discover_inventory").info();
    List<ItemRef> itemRefs;

    if (config.isFromDataCatalog()) {
      // Only collections accepted by the configured filter are walked; child identifiers are
      // deduplicated before each resource is fetched, so a dataset shared by two collections is
      // fetched once.
      var datasetRids = foundryClient.getCollections(ctx)
              .filter(c -> config.getFoundryFilter().collectionFilter(ctx, c.getName()))
              .flatMap(collection -> foundryClient.getCollectionChildren(ctx, collection.getRid()))
              .map(CollectionChild::getRid)
              .filter(Objects::nonNull)
              .distinct()
              .map(ResourceIdentifier::of)
              .filter(ResourceIdentifier::isDataset);

      itemRefs = toItemRefs(ctx, datasetRids, null).collect(Collectors.toList());
    } else {
      // Here the type check happens after conversion, on the ItemRef, because resources are listed
      // directly and not through identifiers.
      itemRefs = foundryClient.getAllResources(ctx)
        .filter(Objects::nonNull)
        .map(resource -> toItemRef(ctx, resource, null))
        .filter(Objects::nonNull)
        .filter(ItemRef::isDataset)
        .collect(Collectors.toList());
    }

    if (config.isWithOntology()) {
      // Ontology datasets already present in the first pass are skipped, so a dataset reached both
      // ways keeps its entry without the ontology prefix. The list of known identifiers is rebuilt
      // for every candidate.
      var ontologyResources = foundryClient.getOntologyEntities(ctx)
              .flatMap(OntologyEntity::getDatasetRids)
              .filter(Objects::nonNull)
              .distinct()
              .map(ResourceIdentifier::of)
              .filter(ResourceIdentifier::isDataset)
              .filter(f -> !itemRefs.stream().map(ItemRef::getResourceIdentifier)
                    .collect(Collectors.toList())
                    .contains(f));

      // Collecting before addAll matters: the stream filter reads itemRefs, so it must finish
      // before that list changes.
      List<ItemRef> ontologyItemRefs = toItemRefs(ctx, ontologyResources, ONTOLOGY_PREFIX).collect(Collectors.toList());
      itemRefs.addAll(ontologyItemRefs);
    }

    return itemRefs;
  }

  @NotNull
  private Stream<ItemRef> toItemRefs(TracingContext ctx, @NotNull Stream<ResourceIdentifier> rids, String prefix) {
    // Identifiers whose resource cannot be found, or whose ItemRef cannot be built, are silently
    // dropped.
    return rids.map(rid -> foundryClient.getResource(ctx, rid.getRid()))
            .filter(Optional::isPresent)
            .map(Optional::get)
            .map(resource -> toItemRef(ctx, resource, prefix))
            .filter(Objects::nonNull);
  }

  @Nullable
  private ItemRef toItemRef(TracingContext ctx, @NotNull Resource resource, String prefix) {
    try {
      var resourceIdentifier = ResourceIdentifier.of(resource.getRid());
      var itemRef = ItemRef.builder()
              .resourceIdentifier(resourceIdentifier)
              .prefix(prefix)
              .name(resource.getName())
              .build();
      if (itemRef != null && itemRef.isDataset()) {
        log.entry("foundry_connector_item_ref").context(ctx).with("item_ref", itemRef).info();
      }
      return itemRef;
    } catch (Exception e) {
      log.entry("foundry_connector_item_ref_failure").context(ctx).with("resource", resource).error(e);
      return null;
    }
  }

  @NotNull
  @Override
  public Iterable<SourceItem> doExtractItems(@NotNull ZeePath path) {
    var ctx = TracingContext.extractItem(config.getConnectionCode(), path);
    // Non-dataset paths do not reach extractItem, and an empty list is the default result.
    return ZeePathProcessor.builder("foundry_extract_item")
            .parser(ItemRef::of)
            .filter(ItemRef::isDataset)
            .processor(ref -> extractItem(ctx, ref))
            .defaultResult(List::of)
            .build()
            .process(ctx, path);
  }

  @NotNull
  private List<SourceItem> extractItem(TracingContext ctx, @NotNull ItemRef itemRef) {
    log.entry("foundry_connector_get_dataset").context(ctx).with("item_ref", itemRef).info();
    // The resource is fetched again by identifier; a missing resource yields an empty list with a
    // warning, not an error.
    return foundryClient.getResource(ctx, itemRef.getRid())
            .map(resource -> parseResource(ctx, itemRef, resource))
            .orElseGet(() -> {
              log.entry("foundry_connector_resource_not_found").context(ctx).with("item_ref", itemRef).warn();
              return List.of();
            });
  }

  private List<SourceItem> parseResource(TracingContext ctx, ItemRef itemRef, Resource resource) {
    // Rebuilds an ItemRef from the fetched resource, without a prefix, to confirm that Foundry
    // returned the identifier that was asked for. Its label, which comes from the current resource
    // name, names the dataset.
    var reference = toItemRef(ctx, resource, null);
    if (reference == null) {
      log.entry("foundry_connector_resource_not_found").context(ctx).with("item_ref", itemRef).error();
      return List.of();
    }
    if (!itemRef.getResourceIdentifier().equals(reference.getResourceIdentifier())) {
      log.entry("foundry_connector_resource_identifier_mismatch").context(ctx).with("item_ref", itemRef).error();
      return List.of();
    }
    if (StringUtil.isEmpty(resource.getName())) {
      log.entry("foundry_connector_resource_name_missing").context(ctx).with("item_ref", itemRef).error();
      return List.of();
    }
    log.entry("foundry_connector_item_found").context(ctx).with("item_ref", itemRef).debug();
    var from = new ArrayList<String>();
    // "Data Catalog" and "Ontology" tags mark how the dataset is reachable. The first scans every
    // collection and its children for a case-insensitive identifier match.
    if (isRidFromDataCatalog(ctx, itemRef.getRid())) {
      from.add("Data Catalog");
    }
    // Object types are the ontology entities that reference this dataset; they feed both the
    // OBJECT_TYPES tags and the per-field property mappings.
    var objectTypes = foundryClient.getOntologyEntities(ctx)
            .filter(Objects::nonNull)
            .filter(f -> f.isDatasetExists(resource.getRid()))
            .peek(elt -> log.entry("ontology_entity").context(ctx).with("object_type", elt).debug())
            .collect(Collectors.toList());
    if (!objectTypes.isEmpty()) {
      from.add("Ontology");
    }

    // A creation or modification date that is missing or unparsable is stored as null. Only
    // collections accepted by the configured filter are tagged, and markings become one
    // comma-separated string.
    var technicalMetaData = PropertyValueMap.create()
            .put(FoundryMetadata.CREATION_DATE, formatDate(ctx, resource.getCreatedTime()))
            .put(FoundryMetadata.MODIFICATION_DATE, formatDate(ctx, resource.getModifiedTime()))
            .put(FoundryMetadata.FROM, from.stream().map(TagValue::new).collect(Collectors.toList()))
            .put(FoundryMetadata.COLLECTIONS, resource.getCollectionNames()
              .filter(collection -> config.getFoundryFilter().collectionFilter(ctx, collection))
              .map(TagValue::new)
              .collect(Collectors.toList()))
            .put(FoundryMetadata.OBJECT_TYPES, objectTypes.stream()
                    .map(OntologyEntity::getName)
                    .map(TagValue::new)
                    .collect(Collectors.toList()))
            .put(FoundryMetadata.MARKINGS, resource.getMarkingNames()
              .collect(Collectors.joining(",")))
            .put(FoundryMetadata.HOST, extractHost(config.host));

    // Organization, project and location are set only when the path matches PATH_PATTERN. A
    // non-empty path that does not match adds nothing and logs nothing, unlike a missing path.
    if (StringUtil.nonEmpty(resource.getPath())) {
      var matcher = PATH_PATTERN.matcher(resource.getPath());
      if (matcher.matches()) {
        technicalMetaData = technicalMetaData.put(FoundryMetadata.ORGANIZATION, matcher.group("organization"))
                .put(FoundryMetadata.PROJECT, List.of(new TagValue(matcher.group("project"))))
                .put(FoundryMetadata.LOCATION, resource.getPath());
      }
    } else {
      log.entry("foundry_connector_resource_path_missing").context(ctx)
              .with("itemRef", itemRef)
              .with("resource", resource)
              .warn();
    }

    var fields = new ArrayList<SourceField>();
    // Without a schema the dataset keeps no fields and no DATASET_FORMAT, but it is still
    // returned.
    var schemaOpt = foundryClient.getDatasetSchema(ctx, itemRef.getRid());
    if (schemaOpt.isPresent()) {
      var schema = schemaOpt.get();
      fields.addAll(extractSourceFields(ctx, itemRef, schema, objectTypes));
      technicalMetaData = technicalMetaData.put(FoundryMetadata.DATASET_FORMAT, schema.getFormat());
    } else {
      log.entry("foundry_connector_missing_data_schema").context(ctx).with("item_ref", itemRef).with("resource", resource).warn();
    }

    // Primary key columns come from the dataset's view, if one exists, yielding zero or more
    // names.
    var viewPrimaryKeys = foundryClient.getView(ctx, itemRef.getRid())
            .map(View::getPrimaryKey)
            .map(PrimaryKey::getColumns)
            .stream().flatMap(Collection::stream);

    // Ontology primary keys are looked up only for items inventoried with the ontology prefix,
    // taking the primary key of every object type in the full metadata.
    var ontologyPrimaryKeys = ONTOLOGY_PREFIX.equals(itemRef.getPrefix()) ?
        foundryClient.getOntologyFullMetadata(ctx, itemRef.getRid()).stream()
            .flatMap(meta -> meta.getObjectTypes()
                .values().stream()
                .map(obj -> obj.getObjectType().getPrimaryKey())
            ) :
        Stream.<String>empty();

    // A description of "A" and a long description of "B" join to "A - B"; blank parts are dropped,
    // so two missing parts give an empty string. View keys come before ontology keys, and distinct
    // keeps each name's first position.
    return List.of( ConnectorBuilders.sourceDataset(reference.getLabel())
        .nativePath(itemRef.toZeePath())
        .fields(fields)
        .description(Stream.of(resource.getDescription(), resource.getLongDescription())
            .filter(Objects::nonNull)
            .filter(d -> !d.trim().isEmpty())
            .collect(Collectors.joining(" - ")))
        .technicalMetadata(technicalMetaData)
        .primaryKey(Stream.concat(viewPrimaryKeys, ontologyPrimaryKeys).distinct().collect(Collectors.toList()))
        .build());
  }

  private boolean isRidFromDataCatalog(TracingContext ctx, String rid) {
    return foundryClient.getCollections(ctx)
            .flatMap(collection -> foundryClient.getCollectionChildren(ctx, collection.getRid()))
            .map(CollectionChild::getRid)
            .filter(StringUtil::nonEmpty)
            .anyMatch(childRid -> childRid.equalsIgnoreCase(rid));
  }

  /**
   * Column descriptions come from dataset metadata when it exists, otherwise from an empty map.
   * Any exception while building the fields returns an empty list, so the dataset is still
   * described without fields.
   */
  @NotNull
  private List<SourceField> extractSourceFields(TracingContext ctx, ItemRef itemRef, @NotNull DatasetSchema dataSchema, List<OntologyEntity> objectTypes) {
    try {
      log.entry("foundry_connector_extract_source_fields_start").context(ctx).with("itemRef", itemRef).with("dataSchema", dataSchema).debug();
      // One counter is shared across the whole sequential stream, so native indexes follow schema
      // order.
      var index = new AtomicInteger();

      Map<String, ColumnMetadata> columnMetadataByName = foundryClient.getDatasetMetadata(ctx, itemRef.getRid())
              .map(DatasetMetadata::getColumnMetadata)
              .orElse(Collections.emptyMap());

      return dataSchema.getFields()
              .filter(Objects::nonNull)
              .map(elt -> toSourceField(ctx, elt, objectTypes, columnMetadataByName, index))
              .filter(Objects::nonNull)
              .collect(Collectors.toList());
    } catch (Exception e) {
      log.entry("foundry_connector_extract_source_fields_failure").context(ctx).with("itemRef", itemRef).with("dataSchema", dataSchema).error(e);
      return List.of();
    }
  }

  /**
   * The index advances only after the name and type checks pass. Fields a, a nameless field and c
   * get indexes 0 and 1, leaving no gap for the rejected field.
   */
  @Nullable
  private SourceField toSourceField(TracingContext ctx, @NotNull FieldSchema fieldSchema,
                                    List<OntologyEntity> objectTypes, Map<String, ColumnMetadata> stringColumnMetadataMap,
                                    @NotNull AtomicInteger index) {
    try {
      var name = fieldSchema.getName();
      if (name == null) {
        log.entry("foundry_connector_field_name_missing").context(ctx).with("field_schema", fieldSchema).error();
        return null;
      }
      var type = fieldSchema.getType();
      if (type == null) {
        log.entry("foundry_connector_field_type_missing").context(ctx).with("field_schema", fieldSchema).error();
        return null;
      }
      SourceField sourceField = ConnectorBuilders.sourceField(name)
              .key(name)
              .nativeIndex(index.getAndIncrement())
              .nativeType(type)
              .dataType(FieldType.of(type))
              .description(Optional.ofNullable(stringColumnMetadataMap.get(name))
                      .map(ColumnMetadata::getDescription)
                      .orElse(null))
              .nullable(Optional.ofNullable(fieldSchema.getNullable()).orElse(true))
              .sourceProperties(PropertyValueMap.create()
                      .put(FoundryMetadata.OBJECT_TYPE_PROPERTY_MAPPING, objectTypes.stream()
                              .<String>flatMap(elt -> {
                                var mapping = elt.getPropertyMapping(name);
                                return mapping == null ? Stream.empty() : Stream.of(mapping);
                              })
                              .findFirst()
                              .orElse(null)))
              .build();

      log.entry("foundry_connector_field").context(ctx).with("source_field", sourceField).debug();
      return sourceField;
    } catch (Exception e) {
      // A failure here returns null and drops only this field; the other fields are still built.
      log.entry("foundry_connector_field_failure").with("fieldSchema", fieldSchema).error(e);
      return null;
    }
  }

  @Nullable
  private String formatDate(TracingContext ctx, String value) {
    try {
      log.entry("foundry_connector_date_format").context(ctx).with("value", value).debug();
      if (StringUtil.isEmpty(value)) {
        log.entry("foundry_connector_missing_date").context(ctx).with("value", value).warn();
        return null;
      }
      return DateUtil.display(Instant.parse(value));
    } catch (Exception e) {
      log.entry("foundry_connector_date_format_failure").context(ctx).with("value", value).warn(e);
      return null;
    }
  }

  /**
   * Get a sample of the datasets from Foundry
   * @param path The dataset zee path
   * @param sampleSize The number of rows to sample from this dataset
   * @return an Optional DataSample
   */
  public Optional<DataSample> sampleData(@NotNull ZeePath path, int sampleSize) {
    var ctx = TracingContext.dataSampling(connectionCode, path);
    // The tracing context uses the connectionCode given to the factory method, not the one from
    // the configuration.
    return processDataSample(ctx, ItemRef.of(ctx, path), sampleSize);
  }

  /**
   * An empty response from Foundry means no sample at all. Otherwise the list holds at least the
   * header row, which extractDataSample needs.
   */
  Optional<DataSample> processDataSample(TracingContext ctx, ItemRef itemRef, int sampleSize) {
    log.entry("foundry_sample_data_start").context(ctx).info();
    var dataSamples = foundryClient.getDatasample(ctx, itemRef.getRid(), sampleSize);
    return dataSamples.isEmpty() ? Optional.empty() : Optional.of(extractDataSample(ctx, itemRef, dataSamples));
  }

  private DataSample extractDataSample(TracingContext ctx, ItemRef itemRef, List<String[]> response) {
    // Builds a column-name-to-Foundry-type map from the schema. A schema field with a null type
    // makes processFieldSchema throw, even if that column is not sampled, and toMap throws on
    // duplicate field names.
    var fieldNameToType = getColumnTypes(ctx, itemRef).stream()
            .collect(Collectors.toMap(FieldSchema::getName, this::processFieldSchema));

    // The first row holds the column names
    var headers = List.of(response.get(0));
    // Maps each header position to its type; a header that is missing from the schema maps to
    // null, so its cells become empty.
    Map<Integer, String> headerMap = new HashMap<>();
    for (int i = 0; i < headers.size(); i++) {
      headerMap.put(i, fieldNameToType.get(headers.get(i)));
    }

    // Every row after the header becomes one list of cells, parsed according to the type at its
    // position.
    var sampleCellData = response.stream().skip(1)
            .map(row -> extractRowData(row, headerMap))
            .collect(Collectors.toUnmodifiableList());

    return toSampleData(buildHeaders(headers, fieldNameToType), sampleCellData);
  }

  private String processFieldSchema(FieldSchema fieldSchema) {
    // A field without a type aborts the sample with FoundrySamplerExeption; it is not skipped.
    return Optional.ofNullable(fieldSchema.getType())
            .orElseThrow(() -> new FoundrySamplerExeption(String.format("Missing or undefined type for field %s in schema", fieldSchema.getName())));
  }

  /**
   * The order matters: all cells of a row are added first, then newRecord closes that row before
   * the next one begins.
   */
  private DataSample toSampleData(List<SampleField> sampleFields, List<List<SampleCellValue>> sampleCellData) {
    var builder = DataSampleBuilder.of(sampleFields);
      sampleCellData.forEach(row -> {
        row.forEach(builder::newCell);
        builder.newRecord();
      });
    return builder.build();
  }

  private List<SampleCellValue> extractRowData(String[] currentRow, Map<Integer, String> headersMap) {
    var values = new ArrayList<SampleCellValue>();
    // The loop follows the row's own length. Cells beyond the header count have no type and become
    // empty, and a short row simply yields fewer cells.
    for (int i = 0; i < currentRow.length; i++) {
      var currentCell = currentRow[i];
      var currentType = headersMap.get(i);
      values.add(buildSampleCellValue(currentCell, currentType));
    }
    return Collections.unmodifiableList(values);
  }

  private SampleCellValue buildSampleCellValue(String currentCell, String foundryType) {
    // A missing or unknown type gives an empty cell, as does an empty cell of any type but string.
    // Unparsable text throws and aborts the whole sample.
    if (foundryType == null || (StringUtil.isEmpty(currentCell) && !"string".equalsIgnoreCase(foundryType))) {
      return SampleCellValue.empty();
    }
    // Types are matched ignoring case, using Locale.ROOT so the result does not depend on the
    // default locale. Empty text reaches this point only for strings and stays an empty string.
    switch (foundryType.toLowerCase(Locale.ROOT)) {
      case "string":
        return SampleCellValue.of(currentCell);
      case "date":
        return SampleCellValue.of(LocalDate.parse(currentCell));
      // All three integer types widen to Long, so "42" declared as short gives Long 42.
      case "integer":
      case "short":
      case "long":
        return SampleCellValue.of(Long.valueOf(currentCell));
      case "double":
      case "float":
        return SampleCellValue.of(Double.valueOf(currentCell));
      case "decimal":
        return SampleCellValue.of(new BigDecimal(currentCell));
      // Byte.valueOf accepts only -128 to 127, so "200" throws NumberFormatException and aborts
      // the sample.
      case "binary":
      case "byte":
        return SampleCellValue.of(Byte.valueOf(currentCell));
      case "boolean":
        // Only "true" in any letter case gives true; "yes" or "1" gives false, without an error.
        return SampleCellValue.of(Boolean.parseBoolean(currentCell));
      case "timestamp":
        // The text is read as whole epoch seconds, so "120" is two minutes after the epoch; a
        // fractional or ISO value throws.
        return SampleCellValue.of(Instant.ofEpochSecond(Long.parseLong(currentCell)));
      default:
        return SampleCellValue.empty();
    }
  }

  /**
   * One SampleField per header, in header order, so columns line up with the cell positions from
   * extractRowData.
   */
  private List<SampleField> buildHeaders(List<String> csvHeaders, Map<String, String> fieldNameToType) {
    return csvHeaders.stream()
            .map(csvHeader -> new SampleField(csvHeader, FieldType.toSampleFieldType(fieldNameToType.get(csvHeader))))
            .collect(Collectors.toUnmodifiableList());
  }

  @NotNull
  private List<FieldSchema> getColumnTypes(TracingContext ctx, ItemRef itemRef) {
    // A missing schema gives an empty list, which leaves every column untyped and every cell
    // empty.
    return foundryClient.getDatasetSchema(ctx, itemRef.getRid())
            .map(datasetSchema -> datasetSchema.getFields().collect(Collectors.toUnmodifiableList()))
            .orElse(Collections.emptyList());
  }

  @NotNull
  private static String extractHost(@Nullable String baseUrl) {
    if (baseUrl == null) {
      return "";
    } else {
      try {
        String host = URI.create(baseUrl).getHost();
        return StringUtil.nonEmpty(host) ? host : baseUrl;
      }
      catch (IllegalArgumentException e) {
        return baseUrl;
      }
    }
  }

}
