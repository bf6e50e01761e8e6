/*
 * Wraps one deserialized dataset reference and gives null-safe shortcuts to its rid and property
 * mapping key. A missing dataset yields null instead of an exception. Jackson builds instances
 * through the Lombok builder.
 */
package almero.connector.palantir.foundry.v1.client.model.ontology;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

import java.util.Optional;

import lombok.Builder;
import lombok.Data;

import org.jetbrains.annotations.Nullable;

@JsonDeserialize(builder = OntologyDatasourceInfo.OntologyDatasourceInfoBuilder.class)
@Data
@Builder
public class OntologyDatasourceInfo {
  OntologyDataset dataset;

  @Nullable
  public String getDatasetRid() {
    return Optional.ofNullable(getDataset()).map(OntologyDataset::getRid).orElse(null);
  }

  @Nullable
  public String getPropertyMappingKey(String fieldName) {
    return Optional.ofNullable(getDataset())
        .map(dataset -> dataset.getPropertyMappingKey(fieldName))
        .orElse(null);
  }

  /**
   * An empty prefix lets Jackson match JSON keys to unprefixed builder methods such as
   * dataset(...).
   */
  @JsonPOJOBuilder(withPrefix = "")
  public static class OntologyDatasourceInfoBuilder {}
}
