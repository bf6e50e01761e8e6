/*
 * Contract for an inventory bound to one data source: it lists items, extracts items by identifier
 * and exposes property definitions. The composite inventory routes extraction groups by
 * isCurrentDatasource.
 */
package almero.connector.palantir.foundry.v2;

import java.io.Closeable;
import java.util.Set;
import java.util.stream.Stream;

import almero.connector.Item;
import almero.connector.common.DataSourceIdentifier;
import almero.connector.common.ItemDesignator;
import almero.connector.common.ItemIdentifier;
import almero.connector.common.ItemInventory;
import almero.connector.datasource.DataSource;
import almero.connector.property.PropertyDefinition;

/**
 * Inventory attached to a data source.
 */
public interface DataSourcedInventory extends Closeable {

    Stream<ItemInventory> inventory();

    Stream<Item> extract(Stream<ItemIdentifier> itemIdentifiers);

    DataSource getDatasource();

    /**
     * Compares identifiers with equals, so routing works only if DataSourceIdentifier defines
     * value equality.
     */
    default boolean isCurrentDatasource(DataSourceIdentifier identifier) {
        return getDatasource().getIdentifier().equals(identifier);
    }

    /**
     * By default every designator is accepted.
     */
    default boolean matches(ItemDesignator designator) {
        return true;
    }

    default Set<PropertyDefinition> getProperties() {
        return Set.of();
    }
}
