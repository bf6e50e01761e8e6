// Stand-in for the catalog host's connector SDK (plain stand-in, not the real SDK).
package almero.connector.source;

import java.util.List;

import lombok.Value;

/**
 * The path of an item, as segments.
 */
@Value
public class ZeePath {
    List<String> segments;

    public static ZeePath of(List<String> segments) {
        return new ZeePath(List.copyOf(segments));
    }

    @Override
    public String toString() {
        return String.join("/", segments);
    }
}
