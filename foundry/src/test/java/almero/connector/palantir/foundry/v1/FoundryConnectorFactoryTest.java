/*
 * Exercises the first-generation connector end to end: its configuration form, construction with
 * good and bad settings, the choice between token and OAuth2, the three inventory modes, item
 * extraction and data sampling. Each test builds a connector with chosen settings and then reads
 * it through three helpers. labels drains doInventory into a map keyed by each path's first
 * segment. extract drains doExtractItems for one path. tags builds the expected tag lists. The
 * expected labels, fields, metadata and cells are what the Foundry at TestFoundry's url() serves,
 * so a change there must be matched here.
 */
package almero.connector.palantir.foundry.v1;

import static almero.connector.palantir.foundry.TestFoundry.*;
import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;
import java.nio.file.Path;
import java.time.Instant;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Spliterators;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import almero.connector.ConnectorConfigurationException;
import almero.connector.jdk.JDataType;
import almero.connector.jdk.JDatasetWithSampleCollect;
import almero.connector.jdk.TagValue;
import almero.connector.palantir.foundry.v1.client.FoundryClientException;
import almero.connector.palantir.foundry.v2.FoundryException;
import almero.connector.sample.SampleCellValue;
import almero.connector.sample.SampleField;
import almero.connector.sample.SampleFieldType;
import almero.connector.source.ConnectorType;
import almero.connector.source.SourceField;
import almero.connector.source.SourceItem;
import almero.connector.source.SourcePath;
import almero.connector.source.SourceTechnicalMetadata;
import almero.connector.source.ZeePath;

/**
 * The first generation connector ({@code palantir}) against the Foundry stand-in.
 */
class FoundryConnectorFactoryTest {

    @TempDir
    Path tmp;

    /** The inventory's labels by RID. */
    private static Map<String, String> labels(JDatasetWithSampleCollect connector) {
        // doInventory returns an iterator, so it is wrapped in a sequential stream of unknown
        // size; toMap throws on a repeated first segment, so any test using this helper also fails
        // if the inventory lists one RID twice.
        return StreamSupport.stream(Spliterators.spliteratorUnknownSize(connector.doInventory(), 0), false)
                .collect(Collectors.toMap(p -> p.getZeePath().getSegments().get(0), SourcePath::getLabel));
    }

    private static List<SourceItem> extract(JDatasetWithSampleCollect connector, String... segments) {
        // Drains the Iterable from doExtractItems into an unmodifiable list so its size and items
        // can be asserted; an unknown or filtered-out path shows up as an empty list.
        var items = connector.doExtractItems(ZeePath.of(List.of(segments)));
        return StreamSupport.stream(items.spliterator(), false).toList();
    }

    /**
     * Tag-valued metadata is expected as a list of TagValue, so these comparisons depend on
     * TagValue comparing by its value.
     */
    private static List<TagValue> tags(String... values) {
        return Arrays.stream(values).map(TagValue::new).toList();
    }

    // V1-1
    @Test
    void configurationForm() {
        var configuration = v1Factory().configuration();
        assertEquals(ConnectorType.dataset(), configuration.getConnectorType());
        assertEquals(FoundryConnector.class, configuration.getConnectorClass());
        assertEquals("dataset", configuration.getItemCode());
        var sections = configuration.getDataStorageForm().getSections();
        // Both the section order and the property order are pinned: section 0 holds the connection
        // settings and section 1 the inventory settings.
        assertEquals(List.of("connection.url", "connection.token", "connection.oauth.endpoint", "connection.oauth.client_id",
                        "connection.oauth.client_secret", "connection.oauth.scope"),
                sections.get(0).getProperties().stream().map(p -> p.getKey().getKey()).toList());
        assertEquals(List.of("inventory.from_datacatalog", "inventory.with_ontology", "inventory.file_path", "filter"),
                sections.get(1).getProperties().stream().map(p -> p.getKey().getKey()).toList());
        var keys = sections.stream().flatMap(s -> s.getProperties().stream()).map(p -> p.getKey().getKey()).collect(Collectors.toSet());
        // The TLS, proxy and AWS keys only have to exist somewhere in the form, so their section
        // and position may change; keys::toString prints the full key set when the check fails.
        assertTrue(keys.containsAll(Set.of("tls.truststore.path", "proxy.hostname", "connection.aws.region")), keys::toString);
        // The technical metadata labels are checked in order; Host comes last and exists here but
        // not among the second-generation property labels.
        assertEquals(List.of("Dataset Format", "Organization", "Project", "Location", "Creation Date", "Modification Date", "From",
                        "Collections", "Object Types", "Markings", "Property Mapping", "Host"),
                configuration.getTechnicalMetadata().stream().map(SourceTechnicalMetadata::getLabel).toList());
    }

    // V1-2: through a proxy (the stand-in answers for a host that does not resolve).
    @Test
    void newConnectorThroughAProxy() {
        var port = url().replaceAll(".*:", "");
        // foundry.invalid uses the reserved .invalid top-level domain, which never resolves, so
        // the inventory can only succeed if requests go through the proxy on localhost.
        var connector = v1("connection.url", "http://foundry.invalid", "proxy.hostname", "localhost", "proxy.port", port);
        assertEquals(Set.of(A, B, V), labels(connector).keySet());
        // The Host metadata comes from connection.url, not from the proxy that carried the
        // request.
        assertEquals("foundry.invalid", extract(connector, A).get(0).getTechnicalMetadata().getMetadata().get("Host"));
    }

    @Test
    void newConnectorRefusesBadSettings() {
        // An unquoted collection value is refused at construction, and the exception names the
        // offending property key.
        var filter = assertThrows(ConnectorConfigurationException.class, () -> v1("filter", "collection = Keep"));
        assertEquals("filter", filter.getProperty().getKey().getKey());
        // A missing url, a url with a space in its host and a truststore path to an absent file
        // are each refused with ConnectorConfigurationException.
        assertThrows(ConnectorConfigurationException.class, () -> v1("connection.url", null));
        assertThrows(ConnectorConfigurationException.class, () -> v1("connection.url", "http://bad host"));
        // tmp is a fresh JUnit temporary folder, so none.jks does not exist in it.
        assertThrows(ConnectorConfigurationException.class, () -> v1("tls.truststore.path", tmp.resolve("none.jks").toString()));
    }

    @Test
    void bearerTokenFirstElseOAuth2AtItsEndpoint() {
        // Client credentials with a wrong secret still yield all three items, which shows the
        // token is used and the OAuth2 settings are ignored while a token is set.
        assertEquals(3, labels(v1("connection.oauth.client_id", "c", "connection.oauth.client_secret", "wrong")).size());
        // A wrong token surfaces as FoundryClientException by the time the inventory is read.
        assertThrows(FoundryClientException.class, () -> v1("connection.token", "wrong").doInventory());
        // Without connection.oauth.endpoint: <url>/multipass/api/oauth2/token.
        assertEquals(3, labels(v1("connection.token", null, "connection.oauth.client_id", "c", "connection.oauth.client_secret", "s")).size());
        // An explicit endpoint replaces the default token url; pointing it at /nowhere makes the
        // token request fail, which proves the setting is honoured.
        assertThrows(FoundryClientException.class, () -> v1("connection.token", null, "connection.oauth.client_id", "c",
                "connection.oauth.client_secret", "s", "connection.oauth.endpoint", url() + "/nowhere").doInventory());
    }

    // V1-3: all resources (four on pages of two), data catalog (children of "More" on pages of two) and ontology, file.
    @Test
    void inventoryInItsThreeModes() {
        // The default mode lists every dataset resource, labelled by item name.
        assertEquals(Map.of(A, "a", B, "b", V, "v"), labels(v1()));
        // With the data catalog limited to the More collection and the ontology added, V is absent
        // and A's label gains the ontology/ prefix.
        assertEquals(Map.of(B, "b", A, "ontology/a"),
                labels(v1("inventory.from_datacatalog", "true", "filter", "collection = 'More'", "inventory.with_ontology", "true")));
        // File mode lists exactly the RIDs written to the file.
        assertEquals(Map.of(A, "a", B, "b"), labels(v1("inventory.file_path", ridFile(tmp, A, B))));
    }

    @Test
    void inventoryRules() {
        // Excluded collection; a folder child of a kept collection is no item; no ontology item twice.
        assertEquals(Map.of(A, "a", B, "b"),
                labels(v1("inventory.from_datacatalog", "true", "filter", "collection != 'Drop'", "inventory.with_ontology", "true")));
        // The file mixes a folder RID, a non-RID line, a blank line, A twice, B padded with
        // spaces, an unknown dataset RID and A with a suffix; only A and B survive, so lines are
        // trimmed, deduplicated and checked against known datasets.
        var file = ridFile(tmp, FOLDER, "not a rid", "", A, A, "  " + B + " ", "ri.foundry.main.dataset.zz", A + ".x");
        assertEquals(Map.of(A, "a", B, "b"), labels(v1("inventory.file_path", file)));
        // Building the connector with a missing file succeeds; the FoundryException only comes
        // when doInventory reads the file.
        var missing = v1("inventory.file_path", tmp.resolve("missing.txt").toString());
        assertThrows(FoundryException.class, missing::doInventory);
    }

    // V1-4
    @Test
    void extraction() {
        var a = extract(v1(), A).get(0);
        // Label, native path and description are compared as one list, so a failure shows all
        // three together.
        assertEquals(List.of("a", ZeePath.of(List.of(A)), "A - All of A"), List.of(a.getLabel(), a.getNativePath(), a.getDescription()));
        assertEquals(List.of("id", "at", "ok", "amt", "day", "tags", "st", "name"), a.getFields().stream().map(SourceField::getName).toList());
        var id = a.getFields().get(0);
        // The key column has native index 0 and native type INTEGER mapped to Integer, is not
        // nullable, and carries its property mapping in the field's source properties.
        assertEquals(List.of("id", 0, "INTEGER", JDataType.Integer, false, "Key of a", Map.of("Property Mapping", "Pid")),
                Arrays.asList(id.getKey(), id.getNativeIndex(), id.getNativeType(), id.getDataType(), id.isNullable(), id.getDescription(),
                        id.getSourceProperties().getMetadata()));
        var at = a.getFields().get(1);
        // Arrays.asList accepts the null description that List.of would reject; a field without a
        // description gives null, not an empty string.
        assertEquals(Arrays.asList(1, JDataType.Timestamp, true, null), Arrays.asList(at.getNativeIndex(), at.getDataType(), at.isNullable(), at.getDescription()));
        // The whole metadata map is compared, so an extra or missing key fails the test;
        // tag-valued entries are TagValue lists and the rest plain strings, and Collections still
        // holds Drop because no filter is set.
        assertEquals(Map.ofEntries(Map.entry("Creation Date", "2024-01-02 03:04:05"), Map.entry("Modification Date", "2024-02-03 04:05:06"),
                Map.entry("From", tags("Data Catalog", "Ontology")), Map.entry("Collections", tags("Keep", "Drop")),
                Map.entry("Object Types", tags("Ot")), Map.entry("Markings", "C:PII"), Map.entry("Host", "localhost"),
                Map.entry("Organization", "Org"), Map.entry("Project", tags("P")), Map.entry("Location", "/Org/P/raw/a"),
                Map.entry("Dataset Format", "parquet")), a.getTechnicalMetadata().getMetadata());
        // In this mode A has no primary key, while V has the key k.
        assertEquals(List.of(), a.getPrimaryKey());
        assertEquals(List.of("k"), extract(v1(), V).get(0).getPrimaryKey());
    }

    @Test
    void extractionRules() {
        var connector = v1("filter", "collection != 'Drop'");
        // An extra path segment, a folder RID and an unknown dataset RID each extract to an empty
        // list rather than throwing; path::toString labels a failure with the path that was tried.
        for (var path : List.of(List.of(A, "x"), List.of(FOLDER), List.of("ri.foundry.main.dataset.zz")))
            assertEquals(List.of(), extract(connector, path.toArray(String[]::new)), path::toString);
        // With the != filter, the Collections metadata keeps only Keep.
        assertEquals(tags("Keep"), connector.doExtractItems(ZeePath.of(List.of(A))).iterator().next().getTechnicalMetadata().getMetadata().get("Collections"));
        // "/Org/P" has no folder under the project; without schema: no fields and no format.
        var b = extract(connector, B).get(0);
        // B has no schema, so it has no fields; its location has no folder under the project, so
        // none of the four location-derived keys appears.
        assertEquals(List.of(), b.getFields());
        assertTrue(Collections.disjoint(Set.of("Organization", "Project", "Location", "Dataset Format"), b.getTechnicalMetadata().getMetadata().keySet()));
    }

    // V1-5
    @Test
    void dataSample() {
        // sampleData returns an Optional, and 2 caps the number of rows returned.
        var sample = v1().sampleData(ZeePath.of(List.of(A)), 2).orElseThrow();
        // tags and st map to UNKNOWN, and their cells are null in both rows.
        assertEquals(List.of(new SampleField("id", SampleFieldType.NUMBER), new SampleField("at", SampleFieldType.TIMESTAMP),
                new SampleField("ok", SampleFieldType.BOOLEAN), new SampleField("amt", SampleFieldType.NUMBER),
                new SampleField("day", SampleFieldType.DATE), new SampleField("tags", SampleFieldType.UNKNOWN),
                new SampleField("st", SampleFieldType.UNKNOWN), new SampleField("name", SampleFieldType.STRING)), sample.getFields());
        assertEquals(2, sample.getRows().size());
        // BigDecimal equality includes scale, so 1.50 pins a scale of two and 2 a scale of zero; a
        // value of 1.5 would not match.
        assertEquals(Arrays.asList(1L, Instant.ofEpochSecond(60), true, new BigDecimal("1.50"), LocalDate.of(2024, 1, 2), null, null, "n, \"m\""),
                sample.getRows().get(0).stream().map(SampleCellValue::getValue).toList());
        // An empty date cell is an empty value.
        assertEquals(Arrays.asList(2L, Instant.ofEpochSecond(0), false, new BigDecimal("2"), null, null, null, "o"),
                sample.getRows().get(1).stream().map(SampleCellValue::getValue).toList());
        // B has no table to sample, which gives an empty Optional rather than an exception.
        assertTrue(v1().sampleData(ZeePath.of(List.of(B)), 1).isEmpty());
    }
}
