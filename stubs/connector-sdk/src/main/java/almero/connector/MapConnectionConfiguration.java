// Stand-in for the catalog host's connector SDK (plain stand-in, not the real SDK).
package almero.connector;

import java.util.Map;
import java.util.Optional;

import lombok.Value;

/**
 * A connection configuration over a plain map of settings.
 */
@Value
public class MapConnectionConfiguration implements ConnectionConfiguration {
    String connectionName;
    String connectionCode;
    Map<String, String> values;

    @Override
    public Optional<String> getStringOptional(String key) {
        return Optional.ofNullable(values.get(key));
    }
}
