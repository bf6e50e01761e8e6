/*
 * Converts a type name, ignoring case, into either the connector's detailed JDataType or the
 * coarser SampleFieldType. Both methods lowercase the name and switch on fixed names, so "Decimal"
 * and "DECIMAL" give the same result, and any name not listed yields an Unknown value rather than
 * an error.
 */
package almero.connector.palantir.foundry.v1;

import java.util.Locale;

import almero.connector.jdk.JDataType;
import almero.connector.sample.SampleFieldType;

public final class FieldType {

    public static JDataType of(String type) {
        // A null type throws NullPointerException here, unlike toSampleFieldType. Locale.ROOT
        // keeps lowercasing the same under every default locale.
        switch (type.toLowerCase(Locale.ROOT)){
            case "string": return JDataType.String;
            case "date": return JDataType.Date;
            case "integer": return JDataType.Integer;
            // Decimal maps to BigDecimal, keeping exact precision instead of using Double.
            case "decimal": return JDataType.BigDecimal;
            case "long": return JDataType.Long;
            case "binary": return JDataType.Binary;
            case "boolean": return JDataType.Boolean;
            case "byte": return JDataType.Byte;
            case "double": return JDataType.Double;
            case "float": return JDataType.Float;
            case "short": return JDataType.Short;
            case "timestamp": return JDataType.Timestamp;
            default: return JDataType.Unknown;
        }
    }

    public static SampleFieldType toSampleFieldType(String type) {
        // A null type becomes an empty string, which no case matches, so it returns UNKNOWN.
        switch (type == null ? "" : type.toLowerCase(Locale.ROOT)){
            case "string": return SampleFieldType.STRING;
            case "date": return SampleFieldType.DATE;
            // Six numeric names share NUMBER; for example "Float" lowercases to "float" and
            // returns NUMBER.
            case "integer":
            case "short":
            case "double":
            case "long":
            case "decimal":
            case "float":return SampleFieldType.NUMBER;
            case "binary":
            case "byte": return SampleFieldType.BINARY;
            case "boolean": return SampleFieldType.BOOLEAN;
            case "timestamp": return SampleFieldType.TIMESTAMP;
            default: return SampleFieldType.UNKNOWN;
        }
    }
}
