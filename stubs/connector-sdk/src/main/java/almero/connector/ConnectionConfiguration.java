// Stand-in for the catalog host's connector SDK (plain stand-in, not the real SDK).
package almero.connector;

import java.util.Optional;

import almero.connector.common.filter.FilterConfiguration;
import almero.connector.exception.InvalidConfigurationException;

/**
 * The connection settings a user entered, looked up by key.
 */
public interface ConnectionConfiguration {

    String getConnectionName();

    String getConnectionCode();

    /**
     * @throws InvalidConfigurationException when the key has no value
     */
    default String getString(String key) {
        return getStringOptional(key).orElseThrow(() ->
                new InvalidConfigurationException("Missing configuration value: " + key));
    }

    Optional<String> getStringOptional(String key);

    default Optional<Boolean> getBooleanOptional(String key) {
        return getStringOptional(key).map(Boolean::valueOf);
    }

    /**
     * The compiled "filter" setting, or null when there is none.
     */
    default FilterConfiguration getFilters() {
        try {
            return getStringOptional(FilterConfiguration.FILTER_KEY).map(FilterConfiguration::of).orElse(null);
        } catch (IllegalArgumentException e) {
            throw new InvalidConfigurationException(e.getMessage(), e);
        }
    }
}
