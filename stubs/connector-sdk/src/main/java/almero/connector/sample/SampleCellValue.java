// Stand-in for the catalog host's connector SDK (plain stand-in, not the real SDK).
package almero.connector.sample;

import lombok.Value;

/**
 * One sampled cell; its value is null when empty.
 */
@Value
public class SampleCellValue {
    Object value;

    public static SampleCellValue of(Object value) {
        return new SampleCellValue(value);
    }

    public static SampleCellValue empty() {
        return new SampleCellValue(null);
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
