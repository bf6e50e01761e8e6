/*
 * Maps Foundry type names to the connector's DataType values, resolving names case-insensitively
 * and falling back to UNKNOWN for any name it does not list.
 */
package almero.connector.palantir.foundry.v2;

import java.util.Arrays;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import almero.connector.dataset.DataType;

public enum PalantirFoundryType {
    STRING("string", DataType.String),
    DATE("date", DataType.Date),
    INTEGER("integer", DataType.Integer),
    DECIMAL("decimal", DataType.BigDecimal),
    LONG("long", DataType.Long),
    BINARY("binary", DataType.Binary),
    BOOLEAN("boolean", DataType.Boolean),
    BYTE("byte", DataType.Byte),
    DOUBLE("double", DataType.Double),
    FLOAT("float", DataType.Float),
    SHORT("short", DataType.Short),
    TIMESTAMP("timestamp", DataType.Timestamp),
    UNKNOWN("unknown", DataType.Unknown);

    private final String type;
    private final DataType dataType;

    /**
     * Built once at class load from every constant's lowercase name; Collectors.toMap would fail
     * class initialization if two constants shared a name.
     */
    private static final Map<String, PalantirFoundryType> LOOKUP =
            Arrays.stream(PalantirFoundryType.values())
                    .collect(Collectors.toMap(PalantirFoundryType::getType, Function.identity()));

    PalantirFoundryType(String type, DataType dataType) {
        this.type = type;
        this.dataType = dataType;
    }

    public String getType() {
        return type;
    }

    public DataType getDataType() {
        return dataType;
    }

    /**
     * For example "Timestamp" is lowered to "timestamp" and yields TIMESTAMP, while null or an
     * unlisted name such as "array" yields UNKNOWN.
     */
    public static PalantirFoundryType of(String type) {
        if (type == null) return UNKNOWN;
        return LOOKUP.getOrDefault(type.toLowerCase(), UNKNOWN);
    }

}
