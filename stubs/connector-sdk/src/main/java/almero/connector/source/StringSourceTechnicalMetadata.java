// Stand-in for the catalog host's connector SDK (plain stand-in, not the real SDK).
package almero.connector.source;

import java.util.UUID;

import lombok.Value;

/**
 * A technical metadata item holding one text.
 */
@Value
public class StringSourceTechnicalMetadata implements SourceTechnicalMetadata {
    UUID uuid;
    String label;
}
