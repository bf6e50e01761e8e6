/*
 * Turns a sample of rows fetched from Foundry into a typed DataSample. processDataSample fetches
 * raw string rows, and the first of those rows holds the column names. extractDataSample then
 * reads the dataset schema and maps each column index to its field type. It converts every later
 * cell through buildSampleCellValue, which calls parseArray for array columns and converts each
 * array element back through buildSampleCellValue. Each data row becomes one DataSample row, in
 * order, under identifiers built from the header names.
 */
package almero.connector.palantir.foundry.v2;

import java.time.Instant;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;

import almero.connector.common.IdentificationProperty;
import almero.connector.common.ItemIdentifier;
import almero.connector.commons.log.SimpleLogger;
import almero.connector.commons.util.StringUtil;
import almero.connector.datasampling.DataSample;
import almero.connector.datasampling.SampleValue;
import almero.connector.palantir.foundry.v2.client.FoundryClient;
import almero.connector.palantir.foundry.v2.client.model.v1.FieldSchema;

public class FoundryDataSampler {

    private static final SimpleLogger log = SimpleLogger.of(FoundryDataSampler.class);
    /**
     * These are the subtypes that parseArray refuses as array elements, checked against the
     * lowercased subtype.
     */
    public static final List<String> COUMPOUND_TYPES = List.of("array", "binary", "struct");
    private final FoundryClient foundryClient;

    public FoundryDataSampler(final FoundryClient foundryClient) {
        this.foundryClient = foundryClient;
    }

    /**
     * Returns empty only when the client gives no rows at all; a response holding just the header
     * row still yields a sample with columns and no rows.
     */
    public Optional<DataSample> processDataSample(String rid, int sampleSize) {
        log.entry("foundry_sample_data_start").info();

        final List<String[]> datasample = foundryClient.getDatasample(rid, sampleSize);

        return datasample.isEmpty() ? Optional.empty() : Optional.of(extractDataSample(rid, datasample));
    }

    private DataSample extractDataSample(String rid, List<String[]> response) {
        // Collectors.toMap throws IllegalStateException if two schema fields share a name, and
        // getType throws when a field has no type.
        final Map<String, String> fieldNameToType = getColumnTypes(rid)
                .stream()
                .collect(
                        Collectors.toMap(
                                FieldSchema::getName,
                                FoundryDataSampler::getType
                        )
                );

        // The first row holds the column names
        final List<String> headers = List.of(response.get(0));
        // Maps each column position to its type; a header with no schema field maps to null, so
        // every cell in that column becomes an unknown value.
        final Map<Integer, String> headerMap = new HashMap<>();

        for (int i = 0; i < headers.size(); i++) {
            headerMap.put(i, fieldNameToType.get(headers.get(i)));
        }

        // skip(1) drops the header row so only data rows are converted.
        final List<List<SampleValue>> sampleCellData = response
                .stream()
                .skip(1)
                .map(row -> extractRowData(row, headerMap))
                .collect(Collectors.toUnmodifiableList());

        return toSampleData(headers, sampleCellData);
    }

    // Field type, followed by ":<subtype>" for arrays
    @NotNull
    private static String getType(FieldSchema fieldSchema) {
        // For example, type "array" with subtype "long" gives "array:long", while a plain "string"
        // stays "string"; a missing type aborts the whole sample.
        return Optional.ofNullable(fieldSchema.getType()).orElseThrow(() -> new FoundrySamplerExeption(String.format("Field %s not found in schema", fieldSchema.getName())))
                + Optional.ofNullable(fieldSchema.getArraySubtype()).map(st -> ":" + st.getType()).orElse("");
    }

    private DataSample toSampleData(List<String> sampleFields, List<List<SampleValue>> sampleCellData) {
        // Each header becomes an identifier whose "field_key" property is the column name, in
        // header order, matching the cell order within each row.
        final DataSample.Builder builder = DataSample
                .builder(
                        sampleFields
                                .stream()
                                .map(f -> ItemIdentifier.of(IdentificationProperty.of("field_key", f)))
                                .collect(Collectors.toList())
                );

        for (List<SampleValue> values : sampleCellData) {
            builder.addRow(values);
        }

        return builder.build();
    }

    private List<SampleValue> extractRowData(String[] currentRow, Map<Integer, String> headersMap) {
        List<SampleValue> values = new ArrayList<>();

        // Loops over the row's own length, so cells beyond the header count get unknown values and
        // a short row yields fewer values.
        for (int i = 0; i < currentRow.length; i++) {
            final String currentCell = currentRow[i];
            final String currentType = headersMap.get(i);
            values.add(buildSampleCellValue(currentCell, currentType));
        }
        return Collections.unmodifiableList(values);
    }

    private SampleValue buildSampleCellValue(final String currentCell, String foundryType) {
        // The ":<subtype>" suffix is stripped and case ignored before matching, so "ARRAY:long"
        // selects the array case; missing or unlisted types become unknown values, and an empty
        // cell of any type but string a null value.
        if (foundryType == null) {
            return SampleValue.unknownValue();
        }
        if (StringUtil.isEmpty(currentCell) && !"string".equalsIgnoreCase(foundryType)) {
            return SampleValue.of((Object) null);
        }
        switch (foundryType.toLowerCase(Locale.ROOT).replaceAll(":.*", "")) {
            case "string":
                return SampleValue.of(currentCell);
            case "date":
                // Expects ISO yyyy-MM-dd text; anything else throws DateTimeParseException.
                return SampleValue.of(LocalDate.parse(currentCell));
            case "integer":
            case "short":
            case "long":
                // All three integral types widen to Long; non-numeric text throws
                // NumberFormatException.
                return SampleValue.of(Long.valueOf(currentCell));
            case "double":
            case "decimal":
            case "float":
                return SampleValue.of(Double.valueOf(currentCell));
            case "binary":
            case "byte":
                // Byte.valueOf accepts only -128 to 127 and throws NumberFormatException outside
                // that range.
                return SampleValue.of(Byte.valueOf(currentCell));
            case "boolean":
                // Gives true only for "true" in any letter case; any other text is false.
                return SampleValue.of(Boolean.parseBoolean(currentCell));
            case "timestamp":
                // Reads the cell as whole seconds since the epoch, so "60" gives
                // 1970-01-01T00:01:00Z.
                return SampleValue.of(Instant.ofEpochSecond(Long.parseLong(currentCell)));
            case "array":
                // Removes everything up to the last colon, so "array:long" gives "long", but a
                // bare "array" stays "array" and parseArray then refuses it as a compound subtype.
                String subtype = foundryType.replaceAll(".*:", "");
                return parseArray(currentCell, subtype);
            default:
                return SampleValue.unknownValue();
        }
    }

    @NotNull
    private List<FieldSchema> getColumnTypes(String rid) {
        // An absent schema gives an empty list, which leaves every column without a type.
        return foundryClient
                .getDatasetSchema(rid)
                .map(
                        t ->
                                t
                                        .getFields()
                                        .collect(
                                                Collectors
                                                        .toUnmodifiableList()
                                        )
                )
                .orElse(Collections.emptyList());
    }

    public SampleValue parseArray(String value, String subtype) {
        if(COUMPOUND_TYPES.contains(subtype.toLowerCase(Locale.ROOT))) {
            log.entry("invalid_sampling_subtype_in_array").with("subtype", subtype).warn();
            return SampleValue.unknownValue();
        }
        // Strip the surrounding brackets and the quotes around each element; an empty array has no element
        final String body = value.trim().replaceAll("^\\[", "").replaceAll("]$", "");
        // For example, ["a", "b"] has body "a", "b" and gives elements a and b, while [] has a
        // blank body and gives a zero-length array.
        List<String> values = Arrays.stream(body.isBlank() ? new String[0] : body.split(","))
                .map(String::trim)
                .map(v -> v.replaceAll("^\"", "").replaceAll("\"$", ""))
                .collect(Collectors.toList());
        SampleValue.GenericSampleValue[] array = new SampleValue.GenericSampleValue[values.size()];
        for (int i = 0; i < values.size(); i++) {
            // Each element is converted with the array's subtype, so an empty element of a
            // non-string subtype becomes a null value.
            array[i] = (SampleValue.GenericSampleValue) buildSampleCellValue(values.get(i), subtype);
        }
        return SampleValue.of(array);
    }
}
