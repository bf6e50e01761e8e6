// Stand-in for the catalog host's connector SDK (plain stand-in, not the real SDK).
package almero.connector.sample;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds a data sample cell by cell: {@link #newCell} adds to the current row, {@link #newRecord}
 * closes it.
 */
public final class DataSampleBuilder {

    private final List<SampleField> fields;
    private final List<List<SampleCellValue>> rows = new ArrayList<>();
    private List<SampleCellValue> current = new ArrayList<>();

    private DataSampleBuilder(List<SampleField> fields) {
        this.fields = List.copyOf(fields);
    }

    public static DataSampleBuilder of(List<SampleField> fields) {
        return new DataSampleBuilder(fields);
    }

    public DataSampleBuilder newCell(SampleCellValue value) {
        current.add(value);
        return this;
    }

    public DataSampleBuilder newRecord() {
        rows.add(List.copyOf(current));
        current = new ArrayList<>();
        return this;
    }

    public DataSample build() {
        return new DataSample(fields, List.copyOf(rows));
    }
}
