// Stand-in for the catalog host's connector SDK (plain stand-in, not the real SDK).
package almero.connector.datasampling;

import java.util.List;

import lombok.EqualsAndHashCode;
import lombok.Getter;

/**
 * One sampled cell: a value, an array of values, or an unknown value.
 */
public interface SampleValue {

    static SampleValue of(Object value) {
        return new GenericSampleValue(value);
    }

    static SampleValue of(GenericSampleValue[] values) {
        return new GenericSampleValue(List.of(values));
    }

    static SampleValue unknownValue() {
        return GenericSampleValue.UNKNOWN;
    }

    /**
     * Holds the value (a list of GenericSampleValue for an array); the unknown value holds null.
     */
    @Getter
    @EqualsAndHashCode
    final class GenericSampleValue implements SampleValue {
        static final GenericSampleValue UNKNOWN = new GenericSampleValue(null);

        private final Object value;

        private GenericSampleValue(Object value) {
            this.value = value;
        }

        @Override
        public String toString() {
            return this == UNKNOWN ? "<unknown>" : String.valueOf(value);
        }
    }
}
