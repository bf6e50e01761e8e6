// Stand-in for the catalog host's connector SDK (plain stand-in, not the real SDK).
package almero.connector.common;

import java.util.List;
import java.util.Optional;

import lombok.Value;

/**
 * Identifies an item inside a data source by a set of named values.
 */
@Value
public class ItemIdentifier {
    List<IdentificationProperty> properties;

    public static ItemIdentifier of(IdentificationProperty... properties) {
        return new ItemIdentifier(List.of(properties));
    }

    /**
     * The value of the only property with the given name; empty when there is none or more than one.
     */
    public Optional<String> getUniquePropertyValue(String name) {
        var values = properties.stream().filter(p -> p.getName().equals(name)).map(IdentificationProperty::getValue).toList();
        return values.size() == 1 ? Optional.ofNullable(values.get(0)) : Optional.empty();
    }
}
