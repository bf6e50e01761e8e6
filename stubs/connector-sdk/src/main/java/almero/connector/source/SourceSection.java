// Stand-in for the catalog host's connector SDK (plain stand-in, not the real SDK).
package almero.connector.source;

import java.util.List;

import lombok.Builder;
import lombok.Singular;
import lombok.Value;

/**
 * A labelled section of the configuration form.
 */
@Value
@Builder
public class SourceSection {
    String label;
    @Singular("property")
    List<StringSourceConnectionConfigurationProperty> properties;
}
