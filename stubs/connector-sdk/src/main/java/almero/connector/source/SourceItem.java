// Stand-in for the catalog host's connector SDK (plain stand-in, not the real SDK).
package almero.connector.source;

import java.util.List;

import lombok.Builder;
import lombok.Value;

import almero.connector.jdk.PropertyValueMap;

/**
 * An extracted item (a dataset): its fields, technical metadata and primary key.
 */
@Value
@Builder
public class SourceItem {
    String label;
    ZeePath nativePath;
    List<SourceField> fields;
    String description;
    PropertyValueMap technicalMetadata;
    List<String> primaryKey;
}
