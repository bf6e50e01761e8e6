// Stand-in for the catalog host's connector SDK (plain stand-in, not the real SDK).
package almero.connector.datasampling;

import java.util.ArrayList;
import java.util.List;

import lombok.Value;

import almero.connector.common.ItemIdentifier;

/**
 * Sampled rows of an item, with the identifiers of its columns.
 */
@Value
public class DataSample {
    List<ItemIdentifier> fields;
    List<List<SampleValue>> rows;

    public static Builder builder(List<ItemIdentifier> fields) {
        return new Builder(fields);
    }

    /**
     * Keeps the rows in the order they are added.
     */
    public static final class Builder {
        private final List<ItemIdentifier> fields;
        private final List<List<SampleValue>> rows = new ArrayList<>();

        private Builder(List<ItemIdentifier> fields) {
            this.fields = List.copyOf(fields);
        }

        public Builder addRow(List<SampleValue> values) {
            rows.add(List.copyOf(values));
            return this;
        }

        public DataSample build() {
            return new DataSample(fields, List.copyOf(rows));
        }
    }
}
