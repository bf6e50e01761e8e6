// Stand-in for the catalog host's connector SDK (plain stand-in, not the real SDK).
package almero.connector.sample;

import java.util.List;

import lombok.Value;

/**
 * Sampled rows of a dataset, with their columns.
 */
@Value
public class DataSample {
    List<SampleField> fields;
    List<List<SampleCellValue>> rows;
}
