// Stand-in for the catalog host's connector SDK (plain stand-in, not the real SDK).
package almero.connector.datasampling;

import lombok.Value;

/**
 * The sample of an item; null when there is none.
 */
@Value
public class DataSampleResponse {
    DataSample dataSample;
}
