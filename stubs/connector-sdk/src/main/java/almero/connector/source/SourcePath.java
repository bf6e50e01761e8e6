// Stand-in for the catalog host's connector SDK (plain stand-in, not the real SDK).
package almero.connector.source;

import lombok.Value;

/**
 * An inventoried item: its path and its label.
 */
@Value(staticConstructor = "apply")
public class SourcePath {
    ZeePath zeePath;
    String label;
}
