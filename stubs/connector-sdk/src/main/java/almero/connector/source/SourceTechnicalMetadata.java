// Stand-in for the catalog host's connector SDK (plain stand-in, not the real SDK).
package almero.connector.source;

import java.util.UUID;

/**
 * A technical metadata item a connector declares.
 */
public interface SourceTechnicalMetadata {
    UUID getUuid();

    String getLabel();
}
