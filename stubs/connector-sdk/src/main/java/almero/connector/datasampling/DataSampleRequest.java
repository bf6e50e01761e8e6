// Stand-in for the catalog host's connector SDK (plain stand-in, not the real SDK).
package almero.connector.datasampling;

import lombok.Value;

import almero.connector.common.ItemDesignator;

/**
 * Asks for at most sampleSize rows of one item.
 */
@Value
public class DataSampleRequest {
    ItemDesignator itemDesignator;
    int sampleSize;
}
