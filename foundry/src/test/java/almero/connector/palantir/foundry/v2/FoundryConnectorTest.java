/*
 * Exercises the second-generation connection end to end: the choice between token and OAuth2, url
 * checks, its single data source, the inventory modes, extraction of datasets with their fields,
 * keys, properties and lineage, data sampling, property definitions and a batch lookup of
 * connection settings. Helpers turn results into comparable values. labels maps each inventory
 * entry's rid to its label path, and extract runs one ExtractionRequest and casts the items to
 * Dataset. sample asks the connection as a DataSampleConnection, and value unwraps sample cells,
 * recursing into arrays. Most cases match the first-generation test, but here labels are lists of
 * path segments and properties are keyed by PalantirFoundryProperties constants.
 */
package almero.connector.palantir.foundry.v2;

import static almero.connector.palantir.foundry.TestFoundry.*;
import static almero.connector.palantir.foundry.v2.PalantirFoundryProperties.*;
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.time.Instant;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import almero.connector.MapConnectionConfiguration;
import almero.connector.common.DataSourceIdentifier;
import almero.connector.common.IdentificationProperty;
import almero.connector.common.ItemDesignator;
import almero.connector.common.ItemIdentifier;
import almero.connector.common.ItemInventory;
import almero.connector.common.ItemReference;
import almero.connector.datasampling.DataSample;
import almero.connector.datasampling.DataSampleConnection;
import almero.connector.datasampling.DataSampleRequest;
import almero.connector.datasampling.SampleValue;
import almero.connector.datasampling.SampleValue.GenericSampleValue;
import almero.connector.dataset.DataType;
import almero.connector.dataset.Dataset;
import almero.connector.exception.InvalidConfigurationException;
import almero.connector.field.Field;
import almero.connector.inventory.ExtractionRequest;
import almero.connector.inventory.InventoryConnection;
import almero.connector.palantir.foundry.TestFoundry;
import almero.connector.palantir.foundry.v2.client.FoundryClient;
import almero.connector.palantir.foundry.v2.client.FoundryClientException;
import almero.connector.property.PropertyDefinition;

/**
 * The second generation connector ({@code palantir-foundry}) against the Foundry stand-in.
 */
class FoundryConnectorTest {
    /**
     * The identifier that every item from the default connection is expected to carry.
     */
    private static final DataSourceIdentifier SOURCE = new DataSourceIdentifier("palantir-foundry", Map.of("host", "localhost"));

    @TempDir
    Path tmp;

    /** The inventory's labels by RID. */
    private static Map<String, List<String>> labels(InventoryConnection connection) {
        // Labels are lists of path segments; toMap throws on a repeated rid, so each inventory
        // test also checks that no item is listed twice, and orElseThrow fails any entry that has
        // no rid property.
        return connection.inventory().collect(Collectors.toMap(
                i -> i.getItemIdentifier().getUniquePropertyValue("rid").orElseThrow(), ItemInventory::getLabel));
    }

    private static List<Dataset> extract(InventoryConnection connection, ItemDesignator... designators) {
        return connection.extractItems(new ExtractionRequest(List.of(designators))).getItems().map(Dataset.class::cast).toList();
    }

    private static ItemIdentifier name(String name) {
        return ItemIdentifier.of(IdentificationProperty.of("name", name));
    }

    private static DataSample sample(InventoryConnection connection, ItemDesignator designator, int rows) {
        // The cast throws ClassCastException if the connection does not support sampling.
        return ((DataSampleConnection) connection).collectDataSample(new DataSampleRequest(designator, rows)).getDataSample();
    }

    /** A cell's value; an array as the list of its values. */
    private static Object value(SampleValue cell) {
        Object value = ((GenericSampleValue) cell).getValue();
        // An array cell holds a list of SampleValue elements, and each is unwrapped in turn, so an
        // array of cells 7 and 8 becomes List.of(7L, 8L).
        return value instanceof List<?> list ? list.stream().map(e -> value((SampleValue) e)).toList() : value;
    }

    // V2-1
    @Test
    void newConnectionWithTokenOrOAuth2() {
        var expected = Set.of(A, B, V);
        // The token and the client credentials both reach the same three rids.
        assertEquals(expected, labels(v2()).keySet());
        assertEquals(expected, labels(v2("connection.token", null, "connection.oauth.client_id", "c",
                "connection.oauth.client_secret", "s")).keySet());
    }

    @Test
    void newConnectionRefusesAMissingOrMalformedUrl() {
        // A missing or malformed url is refused when the connection is built.
        assertThrows(InvalidConfigurationException.class, () -> v2("connection.url", null));
        assertThrows(InvalidConfigurationException.class, () -> v2("connection.url", "http://bad host"));
    }

    @Test
    void bearerTokenFirstElseOAuth2AtItsEndpoint() {
        // The token wins over OAuth2 settings, which are then not used.
        assertEquals(3, labels(v2("connection.oauth.client_id", "c", "connection.oauth.client_secret", "wrong")).size());
        // A wrong token surfaces as FoundryClientException by the time inventory is called.
        assertThrows(FoundryClientException.class, () -> v2("connection.token", "wrong").inventory());
        // connection.oauth.endpoint replaces the default <url>/multipass/api/oauth2/token.
        assertThrows(FoundryClientException.class, () -> v2("connection.token", null, "connection.oauth.client_id", "c",
                "connection.oauth.client_secret", "s", "connection.oauth.endpoint", url() + "/nowhere").inventory());
    }

    // V2-2
    @Test
    void oneDataSourceNamedAfterTheHost() {
        var sources = v2().getDataSources();
        assertEquals(1, sources.size());
        // The single data source is named after the url's host and identified by that host alone.
        assertEquals("Palantir Foundry - localhost", sources.get(0).getName());
        assertEquals(SOURCE, sources.get(0).getIdentifier());
    }

    // V2-3: four resources on pages of two; the folder is no item.
    @Test
    void inventoryOfAllResources() {
        var connection = v2("inventory.with_ontology", "true");
        // With the ontology, A's label path starts with ontology instead of raw, while B and V
        // keep raw.
        assertEquals(Map.of(A, List.of("ontology", "a"), B, List.of("raw", "b"), V, List.of("raw", "v")), labels(connection));
        // Every entry carries the one data source identifier.
        assertTrue(connection.inventory().allMatch(i -> SOURCE.equals(i.getDataSourceIdentifier())));
        assertEquals(List.of("raw", "a"), labels(v2()).get(A));
    }

    // V2-4: three collections on pages of two; the children of "More" too.
    @Test
    void inventoryFromTheDataCatalog() {
        // The != filter leaves out V, keeping A and B.
        assertEquals(Set.of(A, B), labels(v2("inventory.from_datacatalog", "true", "filter", "collection != 'Drop'")).keySet());
    }

    @Test
    void collectionFilterAbsentOrBad() {
        // Without a filter every dataset is listed; an unknown operator such as ~ is refused at
        // construction with InvalidConfigurationException.
        assertEquals(Set.of(A, B, V), labels(v2("inventory.from_datacatalog", "true")).keySet());
        assertThrows(InvalidConfigurationException.class, () -> v2("inventory.from_datacatalog", "true", "filter", "collection ~ 'Keep'"));
    }

    // V2-5
    @Test
    void inventoryFromAFileOfRids() {
        assertEquals(Map.of(A, List.of("raw", "a"), B, List.of("raw", "b")), labels(v2("inventory.file_path", ridFile(tmp, A, B))));
    }

    @Test
    void inventoryFileKeepsKnownDatasetsOnly() {
        // This is the same mixed file as in the first-generation test; with the ontology on, only
        // A's label changes, to ontology then a.
        var file = ridFile(tmp, FOLDER, "not a rid", "", A, A, "  " + B + " ", "ri.foundry.main.dataset.zz", A + ".x");
        assertEquals(Map.of(A, List.of("ontology", "a"), B, List.of("raw", "b")),
                labels(v2("inventory.file_path", file, "inventory.with_ontology", "true")));
        var missing = v2("inventory.file_path", tmp.resolve("missing.txt").toString());
        // The missing file is only detected when inventory() is called.
        assertThrows(FoundryException.class, missing::inventory);
    }

    // V2-6
    @Test
    void extraction() {
        // Items come back in designator order, A then V.
        var items = extract(v2("inventory.with_ontology", "true"), designator(A), designator(V));
        var a = items.get(0);
        assertEquals(ItemIdentifier.of(IdentificationProperty.of("rid", A)), a.getId());
        assertEquals("a", a.getName());
        assertEquals(SOURCE, a.getDataSourceIdentifier());
        assertEquals("A - All of A", a.getDescription());
        assertEquals(List.of("id", "at", "ok", "amt", "day", "tags", "st", "name"), a.getFields().stream().map(Field::getName).toList());
        var id = a.getFields().get(0);
        // Field ids use the name property, and the property mapping appears in the field
        // properties under OBJECT_TYPE_PROPERTY_MAPPING.
        assertEquals(List.of(name("id"), 0, "INTEGER", DataType.Integer, false, "Key of a", Map.of(OBJECT_TYPE_PROPERTY_MAPPING, "Pid")),
                Arrays.asList(id.getId(), id.getNativeIndex(), id.getNativeType(), id.getDataType(), id.isNullable(), id.getDescription(), id.getProperties()));
        var at = a.getFields().get(1);
        // Arrays.asList allows the null description; a field without a mapping has an empty
        // property map, not null.
        assertEquals(Arrays.asList(1, DataType.Timestamp, true, null, Map.of()),
                Arrays.asList(at.getNativeIndex(), at.getDataType(), at.isNullable(), at.getDescription(), at.getProperties()));
        // The full property map has no Host key, unlike the first-generation metadata, and
        // Collections keeps Drop because no filter is set.
        assertEquals(Map.ofEntries(Map.entry(CREATION_DATE, "2024-01-02 03:04:05"), Map.entry(MODIFICATION_DATE, "2024-02-03 04:05:06"),
                Map.entry(FROM, List.of("Data Catalog", "Ontology")), Map.entry(COLLECTIONS, List.of("Keep", "Drop")),
                Map.entry(OBJECT_TYPES, List.of("Ot")), Map.entry(MARKINGS, "C:PII"), Map.entry(ORGANIZATION, "Org"),
                Map.entry(PROJECT, List.of("P")), Map.entry(LOCATION, "/Org/P/raw/a"), Map.entry(DATASET_FORMAT, "parquet")), a.getProperties());
        // With the ontology inventory, A's primary key is pid.
        assertEquals(List.of(name("pid")), a.getPrimaryKeyIdentifiers());
        var v = items.get(1);
        assertEquals(List.of(name("k")), v.getPrimaryKeyIdentifiers());
        // V's lineage points at A in the same data source.
        assertEquals(List.of(new ItemReference(SOURCE, ItemIdentifier.of(IdentificationProperty.of("rid", A)))), v.getSourceDatasets());
    }

    @Test
    void extractionRules() {
        // A designator for an unknown rid and one for another data source type are dropped
        // silently, so only a and b come back, in order.
        var items = extract(v2("filter", "collection != 'Drop'"), designator(A), designator(B), designator("ri.foundry.main.dataset.zz"),
                new ItemDesignator(new DataSourceIdentifier("other", Map.of("host", "localhost")), ItemIdentifier.of(IdentificationProperty.of("rid", V))));
        assertEquals(List.of("a", "b"), items.stream().map(Dataset::getName).toList());
        var a = items.get(0);
        // The filter applies to the Collections property; ontology keys only with the ontology inventory.
        assertEquals(List.of("Keep"), a.getProperties().get(COLLECTIONS));
        // Without the ontology inventory, A has no primary key.
        assertEquals(List.of(), a.getPrimaryKeyIdentifiers());
        // "/Org/P" has no folder under the project: no organization, project nor location.
        // Without schema: still a dataset, with no fields and no format.
        var b = items.get(1);
        // B has no schema, so its fields are empty; its location gives no organization, project,
        // location or format either.
        assertEquals(List.of(), b.getFields());
        assertTrue(Collections.disjoint(Set.of(ORGANIZATION, PROJECT, LOCATION, DATASET_FORMAT), b.getProperties().keySet()));
        // B has no source datasets, shown as an empty list, not null.
        assertEquals(List.of(), b.getSourceDatasets());
    }

    // V2-7
    @Test
    void dataSample() {
        var sample = sample(v2(), designator(A), 2);
        // Sample field ids use the field_key property, in schema order.
        assertEquals(Stream.of("id", "at", "ok", "amt", "day", "tags", "st", "name")
                .map(f -> ItemIdentifier.of(IdentificationProperty.of("field_key", f))).toList(), sample.getFields());
        // Unlike the first-generation sample, decimals arrive as doubles (1.5 and 2.0) and the
        // tags array as a list of longs, empty in the second row, while st stays null.
        assertEquals(2, sample.getRows().size());
        // Timestamps are epoch seconds, decimals doubles, an array of a compound type is one unknown value.
        assertEquals(Arrays.asList(1L, Instant.ofEpochSecond(60), true, 1.5, LocalDate.of(2024, 1, 2), List.of(7L, 8L), null, "n, \"m\""),
                sample.getRows().get(0).stream().map(FoundryConnectorTest::value).toList());
        // An empty date cell is a null value, an empty array has no element.
        assertEquals(Arrays.asList(2L, Instant.ofEpochSecond(0), false, 2.0, null, List.of(), null, "o"),
                sample.getRows().get(1).stream().map(FoundryConnectorTest::value).toList());
    }

    @Test
    void noSampleWithoutTableOrForAnotherSource() {
        // B has no table, and the second designator names another data source; both give a null
        // sample rather than an exception.
        assertNull(sample(v2(), designator(B), 5));
        assertNull(sample(v2(), new ItemDesignator(new DataSourceIdentifier("other", Map.of()), ItemIdentifier.of(IdentificationProperty.of("rid", A))), 5));
    }

    // V2-8
    @Test
    void propertyDefinitions() {
        // Eleven labels, compared as a set; Host is not among the property definitions here.
        assertEquals(Set.of("Creation Date", "Modification Date", "From", "Collections", "Object Types", "Markings", "Organization",
                        "Project", "Location", "Dataset Format", "Property Mapping"),
                v2().getProperties().stream().map(PropertyDefinition::getLabel).collect(Collectors.toSet()));
    }

    // V2-9
    @Test
    void connectionSettingsByRid() {
        // The client is built straight from the connection settings, so the batch lookup is tested
        // apart from the inventory.
        var client = new FoundryClient(FoundryConnector.create(new MapConnectionConfiguration("Foundry", "foundry", TestFoundry.settings())));
        var rid = "ri.connectivity.main.connection.c";
        // One known and one unknown connection rid are asked for in a single batch.
        var settings = client.getConfigurationConnectionsBatch(List.of(rid, "ri.connectivity.main.connection.none"));
        // The unknown rid is left out of the map rather than mapped to null.
        assertEquals(Set.of(rid), settings.keySet());
        // Type, url and database of the known connection, compared as one list.
        assertEquals(List.of("jdbc", "jdbc:x://db/s", "s"), Arrays.asList(settings.get(rid).getType(), settings.get(rid).getUrl(), settings.get(rid).getDatabase()));
    }
}
