package almero.connector.commons.referential;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Value;

import org.jetbrains.annotations.NotNull;

import almero.connector.common.ItemDesignator;
import almero.connector.common.ItemIdentifier;
import almero.connector.commons.InvalidScannerArgumentException;

/**
 * An item designator of a Palantir Foundry data source.
 */
@Value
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class PalantirFoundryItemDesignator {
  @NotNull ItemIdentifier itemIdentifier;

  /**
   * @throws InvalidScannerArgumentException when the designator is not of a Palantir Foundry data source
   */
  public static PalantirFoundryItemDesignator from(@NotNull ItemDesignator designator) {
    if (designator.getDataSourceIdentifier() == null
        || !PalantirFoundryDataSourceIdentifier.TECHNOLOGY.equals(designator.getDataSourceIdentifier().getTechnology())) {
      throw new InvalidScannerArgumentException("Not a Palantir Foundry item designator: " + designator);
    }
    return new PalantirFoundryItemDesignator(designator.getItemIdentifier());
  }
}
