// Stand-in for the catalog host's connector SDK (plain stand-in, not the real SDK).
package almero.connector.datasource;

import lombok.Builder;
import lombok.Value;

import almero.connector.common.DataSourceIdentifier;

/**
 * A data source a connection serves.
 */
@Value
@Builder
public class DataSource {
    String name;
    DataSourceIdentifier identifier;
}
