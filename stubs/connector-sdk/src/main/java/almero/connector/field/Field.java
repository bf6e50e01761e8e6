// Stand-in for the catalog host's connector SDK (plain stand-in, not the real SDK).
package almero.connector.field;

import java.util.Map;

import lombok.Builder;
import lombok.Value;

import almero.connector.common.ItemIdentifier;
import almero.connector.dataset.DataType;
import almero.connector.property.PropertyDefinition;

/**
 * A field of a dataset; its identifier is relative to the dataset.
 */
@Value
@Builder
public class Field {
    ItemIdentifier id;
    String name;
    int nativeIndex;
    String nativeType;
    DataType dataType;
    String description;
    boolean nullable;
    Map<PropertyDefinition, Object> properties;
}
