// Stand-in for the catalog host's connector SDK (plain stand-in, not the real SDK).
package almero.connector.property;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Collects the property values of an item; a null value sets nothing.
 */
public final class PropertiesBuilder {

    private final Map<PropertyDefinition, Object> values = new LinkedHashMap<>();

    public static PropertiesBuilder create() {
        return new PropertiesBuilder();
    }

    public PropertiesBuilder put(StringPropertyDefinition definition, String value) {
        return set(definition, value);
    }

    public PropertiesBuilder put(TagPropertyDefinition definition, List<String> tags) {
        return set(definition, tags == null ? null : List.copyOf(tags));
    }

    public PropertiesBuilder put(TagPropertyDefinition definition, String[] tags) {
        return set(definition, tags == null ? null : List.of(tags));
    }

    private PropertiesBuilder set(PropertyDefinition definition, Object value) {
        if (value != null)
            values.put(definition, value);
        return this;
    }

    /**
     * The values by definition: text, or a list of tags.
     */
    public Map<PropertyDefinition, Object> build() {
        return Collections.unmodifiableMap(new LinkedHashMap<>(values));
    }
}
