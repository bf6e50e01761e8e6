// Stand-in for the catalog host's connector SDK (plain stand-in, not the real SDK).
package almero.connector.dataset;

import java.util.List;
import java.util.Map;

import lombok.Builder;
import lombok.Value;

import almero.connector.Item;
import almero.connector.common.DataSourceIdentifier;
import almero.connector.common.ItemIdentifier;
import almero.connector.common.ItemReference;
import almero.connector.field.Field;
import almero.connector.property.PropertyDefinition;

/**
 * An extracted dataset: fields, properties, primary key and source datasets.
 */
@Value
@Builder
public class Dataset implements Item {
    ItemIdentifier id;
    String name;
    DataSourceIdentifier dataSourceIdentifier;
    List<Field> fields;
    String description;
    Map<PropertyDefinition, Object> properties;
    List<ItemIdentifier> primaryKeyIdentifiers;
    List<ItemReference> sourceDatasets;
}
