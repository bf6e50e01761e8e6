// Stand-in for the catalog host's connector SDK (plain stand-in, not the real SDK).
package almero.connector.config;

import lombok.Value;

/**
 * The key of a configuration setting.
 */
@Value(staticConstructor = "of")
public class ConfigPropertyKey {
    String key;

    @Override
    public String toString() {
        return key;
    }
}
