// Stand-in for the catalog host's connector SDK (plain stand-in, not the real SDK).
package almero.connector.jdk;

import java.util.UUID;

import almero.connector.config.ConfigPropertyKey;
import almero.connector.source.ConnectorId;
import almero.connector.source.SourceField;
import almero.connector.source.SourceItem;
import almero.connector.source.SourcePropertyForm;
import almero.connector.source.SourceSection;
import almero.connector.source.StringSourceConnectionConfigurationProperty;
import almero.connector.source.StringSourceTechnicalMetadata;
import almero.connector.source.TagsSourceTechnicalMetadata;
import almero.connector.spi.SourceConnectorConfiguration;

/**
 * Builders of the first generation declaration and result types.
 */
public final class ConnectorBuilders {

    private ConnectorBuilders() {
    }

    public static SourceConnectorConfiguration.SourceConnectorConfigurationBuilder sourceConnectorConfiguration(ConnectorId connectorId) {
        return SourceConnectorConfiguration.builder().connectorId(connectorId);
    }

    public static SourcePropertyForm.SourcePropertyFormBuilder sourcePropertyForm(UUID uuid) {
        return SourcePropertyForm.builder().uuid(uuid);
    }

    public static SourceSection.SourceSectionBuilder sourceSection(String label) {
        return SourceSection.builder().label(label);
    }

    public static StringSourceConnectionConfigurationProperty stringConfig(UUID uuid, ConfigPropertyKey key, String label) {
        return new StringSourceConnectionConfigurationProperty(uuid, key, label);
    }

    public static StringSourceTechnicalMetadata stringData(UUID uuid, String label) {
        return new StringSourceTechnicalMetadata(uuid, label);
    }

    public static TagsSourceTechnicalMetadata tagsData(UUID uuid, String label) {
        return new TagsSourceTechnicalMetadata(uuid, label);
    }

    public static SourceItem.SourceItemBuilder sourceDataset(String label) {
        return SourceItem.builder().label(label);
    }

    public static SourceField.SourceFieldBuilder sourceField(String name) {
        return SourceField.builder().name(name);
    }
}
