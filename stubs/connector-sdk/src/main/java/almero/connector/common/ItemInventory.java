// Stand-in for the catalog host's connector SDK (plain stand-in, not the real SDK).
package almero.connector.common;

import java.util.List;

import lombok.Value;

/**
 * An inventoried item: its identifier, its label path and its data source.
 */
@Value(staticConstructor = "of")
public class ItemInventory {
    ItemIdentifier itemIdentifier;
    List<String> label;
    DataSourceIdentifier dataSourceIdentifier;
}
