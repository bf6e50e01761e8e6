/*
 * Checks that a composite inventory merges its registered delegates and splits one extraction
 * request by data source. Two Delegate instances, one per host, each list one item and record
 * every batch of identifiers they are asked to extract. The test then reads the composite's
 * inventory, data sources and properties and sends it a mixed request.
 */
package almero.connector.palantir.foundry.v2;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

import almero.connector.Item;
import almero.connector.common.DataSourceIdentifier;
import almero.connector.common.IdentificationProperty;
import almero.connector.common.ItemDesignator;
import almero.connector.common.ItemIdentifier;
import almero.connector.common.ItemInventory;
import almero.connector.dataset.Dataset;
import almero.connector.datasource.DataSource;
import almero.connector.inventory.ExtractionRequest;
import almero.connector.property.PropertyDefinition;

/**
 * V2-10: a composite of two data sources, each served by its delegate.
 */
class AbstractCompositeInventoryTest {

    /** A delegate of one host: one item "x", and what it was asked to extract. */
    private static final class Delegate implements DataSourcedInventory {
        /**
         * Identifies this delegate's data source; designators are expected to reach this delegate
         * when they carry an equal identifier.
         */
        final DataSourceIdentifier source;
        /**
         * One entry per extract call, so the number of calls and each batch's content and order
         * can be checked.
         */
        final List<List<ItemIdentifier>> asked = new ArrayList<>();

        Delegate(String host) {
            source = new DataSourceIdentifier("palantir-foundry", Map.of("host", host));
        }

        public Stream<ItemInventory> inventory() {
            return Stream.of(ItemInventory.of(id("x"), List.of("x"), source));
        }

        public Stream<Item> extract(Stream<ItemIdentifier> ids) {
            // The stream is consumed exactly once, here, so the batch can both be recorded and
            // returned as Datasets.
            var list = ids.toList();
            asked.add(list);
            return list.stream().map(id -> Dataset.builder().id(id).dataSourceIdentifier(source).build());
        }

        public DataSource getDatasource() {
            // The data source is named after the host, and the test reads that name back through
            // the composite.
            return DataSource.builder().name(source.getProperties().get("host")).identifier(source).build();
        }

        public Set<PropertyDefinition> getProperties() {
            return Set.of(PalantirFoundryProperties.FROM);
        }

        public void close() {
        }
    }

    private static ItemIdentifier id(String rid) {
        return ItemIdentifier.of(IdentificationProperty.of("rid", rid));
    }

    @Test
    void routesEachDataSourceToItsDelegate() {
        var h1 = new Delegate("h1");
        var h2 = new Delegate("h2");
        // Only close is left to implement, so an anonymous subclass is enough.
        var composite = new AbstractCompositeInventory() {
            public void close() {
            }
        };
        composite.register(h1);
        composite.register(h2);
        // Inventory entries and data sources follow the order of registration.
        assertEquals(List.of(h1.source, h2.source), composite.inventory().map(ItemInventory::getDataSourceIdentifier).toList());
        assertEquals(List.of("h1", "h2"), composite.getDataSources().stream().map(DataSource::getName).toList());
        assertEquals(Set.of(PalantirFoundryProperties.FROM), composite.getProperties());
        var other = new DataSourceIdentifier("palantir-foundry", Map.of("host", "h3"));
        // The h3 designator matches no registered delegate and is dropped without error.
        var items = composite.extractItems(new ExtractionRequest(List.of(new ItemDesignator(h1.source, id("a")),
                new ItemDesignator(h2.source, id("b")), new ItemDesignator(other, id("c")), new ItemDesignator(h1.source, id("d")))))
                .getItems().toList();
        // Items are compared as a set because the order across delegates is not pinned.
        assertEquals(Set.of(id("a"), id("b"), id("d")), Set.copyOf(items.stream().map(i -> ((Dataset) i).getId()).toList()));
        // h1 receives a and d together in one call, in request order.
        assertEquals(List.of(List.of(id("a"), id("d"))), h1.asked);
        assertEquals(List.of(List.of(id("b"))), h2.asked);
    }
}
