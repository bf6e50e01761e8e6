// Stand-in for the catalog host's connector SDK (plain stand-in, not the real SDK).
package almero.connector.jdk;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import almero.connector.ConnectionConfiguration;
import almero.connector.ConnectorConfigurationException;
import almero.connector.source.StringSourceConnectionConfigurationProperty;
import almero.connector.source.StringSourceTechnicalMetadata;
import almero.connector.source.TagsSourceTechnicalMetadata;

/**
 * Settings keyed by their config key, and technical metadata keyed by their label; a null value sets
 * nothing. Settings are also readable through {@link ConnectionConfiguration}.
 */
public class PropertyValueMap implements ConnectionConfiguration {

    private final Map<String, String> settings = new LinkedHashMap<>();
    private final Map<String, Object> metadata = new LinkedHashMap<>();
    private String connectionName;

    public static PropertyValueMap create() {
        return new PropertyValueMap();
    }

    public PropertyValueMap put(String key, String value) {
        if (value != null)
            settings.put(key, value);
        return this;
    }

    public PropertyValueMap put(StringSourceTechnicalMetadata metadata, String value) {
        return putMetadata(metadata.getLabel(), value);
    }

    public PropertyValueMap put(TagsSourceTechnicalMetadata metadata, List<TagValue> value) {
        return putMetadata(metadata.getLabel(), value == null ? null : List.copyOf(value));
    }

    private PropertyValueMap putMetadata(String label, Object value) {
        if (value != null)
            metadata.put(label, value);
        return this;
    }

    /**
     * Names the connection; the host sets it before handing the map to a connector.
     */
    public PropertyValueMap connectionName(String name) {
        this.connectionName = name;
        return this;
    }

    public Optional<String> get(StringSourceConnectionConfigurationProperty property) {
        return getStringOptional(property.getKey().getKey());
    }

    /**
     * @throws ConnectorConfigurationException when the setting has no value
     */
    public String getRequired(StringSourceConnectionConfigurationProperty property) {
        return get(property).orElseThrow(() -> new ConnectorConfigurationException(
                "Missing required property " + property.getKey().getKey() + " (" + property.getLabel() + ")"));
    }

    /**
     * The technical metadata values by label: text, or a list of tags.
     */
    public Map<String, Object> getMetadata() {
        return Collections.unmodifiableMap(metadata);
    }

    @Override
    public String getConnectionName() {
        return connectionName;
    }

    @Override
    public String getConnectionCode() {
        return connectionName;
    }

    @Override
    public Optional<String> getStringOptional(String key) {
        return Optional.ofNullable(settings.get(key));
    }

    @Override
    public String toString() {
        if (settings.isEmpty())
            return metadata.toString();
        if (metadata.isEmpty())
            return settings.toString();
        return settings + " " + metadata;
    }
}
