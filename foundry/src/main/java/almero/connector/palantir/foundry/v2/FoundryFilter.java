/*
 * Decides whether a Foundry collection passes the connection's configured filters by testing a map
 * holding only the key "collection".
 */
package almero.connector.palantir.foundry.v2;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

import almero.connector.ConnectionConfiguration;
import almero.connector.common.filter.FilterConfiguration;
import almero.connector.commons.log.SimpleLogger;

public class FoundryFilter {

    private static final String COLLECTION_KEY = "collection";
    private static final SimpleLogger log = SimpleLogger.of(FoundryFilter.class);
    private final FilterConfiguration filter;

    public FoundryFilter(@NotNull ConnectionConfiguration configuration) {
        this.filter = configuration.getFilters();
    }

    public boolean collectionFilter(String value) {
        log.entry("palantir_collection_filtering").info();
        // A connection with no filters accepts every collection.
        return (this.filter == null) || this.filter.accepts(Map.of(COLLECTION_KEY, value));
    }

}
