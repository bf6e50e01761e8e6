// Stand-in for the catalog host's connector SDK (plain stand-in, not the real SDK).
package almero.connector.source;

import lombok.Builder;
import lombok.Value;

import almero.connector.jdk.JDataType;
import almero.connector.jdk.PropertyValueMap;

/**
 * A field of an extracted item.
 */
@Value
@Builder
public class SourceField {
    String name;
    String key;
    int nativeIndex;
    String nativeType;
    JDataType dataType;
    String description;
    boolean nullable;
    PropertyValueMap sourceProperties;
}
