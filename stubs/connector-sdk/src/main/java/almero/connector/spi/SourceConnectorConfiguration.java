// Stand-in for the catalog host's connector SDK (plain stand-in, not the real SDK).
package almero.connector.spi;

import java.util.List;

import lombok.Builder;
import lombok.Singular;
import lombok.Value;

import almero.connector.jdk.JDatasetWithSampleCollect;
import almero.connector.source.ConnectorId;
import almero.connector.source.ConnectorType;
import almero.connector.source.SourcePropertyForm;
import almero.connector.source.SourceTechnicalMetadata;

/**
 * What a connector factory declares: its identity, class, configuration form and technical metadata.
 */
@Value
@Builder
public class SourceConnectorConfiguration {
    ConnectorId connectorId;
    ConnectorType connectorType;
    Class<? extends JDatasetWithSampleCollect> connectorClass;
    SourcePropertyForm dataStorageForm;
    @Singular("technicalMetadata")
    List<SourceTechnicalMetadata> technicalMetadata;
    String itemCode;
}
