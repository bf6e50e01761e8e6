// Stand-in for the catalog host's connector SDK (plain stand-in, not the real SDK).
package almero.connector.inventory;

import java.util.List;
import java.util.Set;
import java.util.stream.Stream;

import almero.connector.common.ItemInventory;
import almero.connector.datasource.DataSource;
import almero.connector.property.PropertyDefinition;

/**
 * A connection that lists and extracts items.
 */
public interface InventoryConnection extends AutoCloseable {

    List<DataSource> getDataSources();

    Stream<ItemInventory> inventory();

    ExtractionResponse extractItems(ExtractionRequest request);

    /**
     * The definitions of the properties the extracted items carry.
     */
    Set<PropertyDefinition> getProperties();
}
