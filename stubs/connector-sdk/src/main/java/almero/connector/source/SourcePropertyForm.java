// Stand-in for the catalog host's connector SDK (plain stand-in, not the real SDK).
package almero.connector.source;

import java.util.List;
import java.util.UUID;

import lombok.Builder;
import lombok.Singular;
import lombok.Value;

/**
 * The configuration form: labelled sections of settings.
 */
@Value
@Builder
public class SourcePropertyForm {
    UUID uuid;
    String label;
    @Singular
    List<SourceSection> sections;
}
