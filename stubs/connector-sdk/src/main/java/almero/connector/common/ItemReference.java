// Stand-in for the catalog host's connector SDK (plain stand-in, not the real SDK).
package almero.connector.common;

import lombok.Value;

/**
 * An item of a data source, as the connector reports it.
 */
@Value
public class ItemReference {
    DataSourceIdentifier dataSourceIdentifier;
    ItemIdentifier itemIdentifier;
}
