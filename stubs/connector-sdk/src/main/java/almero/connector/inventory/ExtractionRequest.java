// Stand-in for the catalog host's connector SDK (plain stand-in, not the real SDK).
package almero.connector.inventory;

import java.util.List;
import java.util.stream.Stream;

import lombok.Value;

import almero.connector.common.ItemDesignator;

/**
 * The items the host asks a connection to extract.
 */
@Value
public class ExtractionRequest {
    List<ItemDesignator> items;

    public Stream<ItemDesignator> getItemsToExtract() {
        return items.stream();
    }
}
