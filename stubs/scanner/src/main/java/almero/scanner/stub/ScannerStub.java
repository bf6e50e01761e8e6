/*
 * Stand-in for the catalog scanner (the host), for runs of this project only: no scanner can be had
 * here. It does the host's part and no more: finds the connectors as PF4J extensions on the
 * classpath, picks one by its id, hands it the connection settings of a .properties file and starts
 * one job, then prints what came back. An exception from the connector is printed with its class
 * and message, and the exit code is 1.
 *
 * Usage: ScannerStub <command> <settings.properties> [args]
 *   v1-form | v1-inventory | v1-extract <rid> | v1-sample <rid> [rows]
 *   v2-datasources | v2-inventory | v2-extract <rid>... | v2-sample <rid> [rows] | v2-properties
 * Settings: the connector's keys, plus connection.name and connection.code (the connection's name
 * and code as the host knows them).
 */
package almero.scanner.stub;

import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.pf4j.DefaultPluginManager;
import org.pf4j.PluginManager;

import almero.connector.Connector;
import almero.connector.MapConnectionConfiguration;
import almero.connector.common.DataSourceIdentifier;
import almero.connector.common.IdentificationProperty;
import almero.connector.common.ItemDesignator;
import almero.connector.common.ItemIdentifier;
import almero.connector.datasampling.DataSampleConnection;
import almero.connector.datasampling.DataSampleRequest;
import almero.connector.datasampling.SampleValue;
import almero.connector.dataset.Dataset;
import almero.connector.inventory.ExtractionRequest;
import almero.connector.inventory.InventoryConnection;
import almero.connector.jdk.JConnectorFactory;
import almero.connector.jdk.JDatasetWithSampleCollect;
import almero.connector.jdk.PropertyValueMap;
import almero.connector.source.ZeePath;
import almero.connector.spi.SourceConnectorConfiguration;

public final class ScannerStub {
    private static final String V1_ID = "palantir";
    private static final String V2_ID = "palantir-foundry";
    private static final int DEFAULT_ROWS = 10;
    /** The commands, with how many arguments each needs after the settings file. */
    private static final Map<String, Integer> COMMANDS = Map.of("v1-form", 0, "v1-inventory", 0, "v1-extract", 1,
            "v1-sample", 1, "v2-datasources", 0, "v2-inventory", 0, "v2-extract", 1, "v2-sample", 1, "v2-properties", 0);

    public static void main(String[] args) throws Exception {
        if (args.length < 2 || !COMMANDS.containsKey(args[0]) || args.length < 2 + COMMANDS.get(args[0]))
            usage("usage: <command> <settings.properties> [args]; commands: v1-form, v1-inventory, v1-extract <rid>,"
                    + " v1-sample <rid> [rows], v2-datasources, v2-inventory, v2-extract <rid>..., v2-sample <rid> [rows], v2-properties");
        Properties settings = new Properties();
        try (Reader in = Files.newBufferedReader(Path.of(args[1]), StandardCharsets.UTF_8)) {
            settings.load(in);
        }
        String name = settings.getProperty("connection.name");
        String code = settings.getProperty("connection.code");
        if (name == null || code == null)
            usage("The settings need connection.name and connection.code");
        Map<String, String> values = new HashMap<>();
        settings.stringPropertyNames().stream()
                .filter(k -> !k.equals("connection.name") && !k.equals("connection.code"))
                .forEach(k -> values.put(k, settings.getProperty(k)));
        List<String> rest = Arrays.asList(args).subList(2, args.length);
        PluginManager plugins = new DefaultPluginManager();
        try {
            if (args[0].startsWith("v1-")) {
                JConnectorFactory factory = pick(plugins.getExtensions(JConnectorFactory.class),
                        f -> f.configuration().getConnectorId().getId(), V1_ID);
                v1(args[0], factory, values, name, rest);
            } else {
                Connector connector = pick(plugins.getExtensions(Connector.class), Connector::getConnectorId, V2_ID);
                try (InventoryConnection connection = connector.newConnection(new MapConnectionConfiguration(name, code, values))) {
                    v2(args[0], connection, rest);
                }
            }
        } catch (Exception e) {
            System.err.println(e.getClass().getName() + ": " + e.getMessage());
            for (Throwable c = e.getCause(); c != null; c = c.getCause())
                System.err.println("  caused by " + c.getClass().getName() + ": " + c.getMessage());
            System.exit(1);
        }
        System.exit(0);
    }

    private static void usage(String message) {
        System.err.println(message);
        System.exit(2);
    }

    private static <T> T pick(List<T> extensions, Function<T, String> id, String wanted) {
        return extensions.stream().filter(e -> wanted.equals(id.apply(e))).findFirst().orElseThrow(() ->
                new IllegalStateException("No connector " + wanted + " among " + extensions.stream().map(id).toList()));
    }

    private static void v1(String command, JConnectorFactory factory, Map<String, String> values, String name, List<String> args) {
        if (command.equals("v1-form")) {
            SourceConnectorConfiguration c = factory.configuration();
            out("connector %s, type %s, item code %s, class %s", c.getConnectorId(), c.getConnectorType(), c.getItemCode(), c.getConnectorClass().getName());
            out("form %s (%s)", c.getDataStorageForm().getLabel(), c.getDataStorageForm().getUuid());
            c.getDataStorageForm().getSections().forEach(s -> {
                out("  section %s", s.getLabel());
                s.getProperties().forEach(p -> out("    %s - %s", p.getKey().getKey(), p.getLabel()));
            });
            out("technical metadata");
            c.getTechnicalMetadata().forEach(m -> out("  %s (%s, %s)", m.getLabel(), m.getClass().getSimpleName(), m.getUuid()));
            return;
        }
        PropertyValueMap map = PropertyValueMap.create().connectionName(name);
        values.forEach(map::put);
        JDatasetWithSampleCollect connector = factory.newConnector(map, name);
        switch (command) {
            case "v1-inventory" -> connector.doInventory().forEachRemaining(p -> out("%s  [%s]", p.getLabel(), p.getZeePath()));
            case "v1-extract" -> connector.doExtractItems(ZeePath.of(List.of(args.get(0)))).forEach(i -> {
                out("%s  [%s]: %s", i.getLabel(), i.getNativePath(), i.getDescription());
                out("  primary key %s", i.getPrimaryKey());
                if (i.getTechnicalMetadata() != null)
                    i.getTechnicalMetadata().getMetadata().forEach((k, v) -> out("  %s: %s", k, v));
                i.getFields().forEach(f -> out("  #%d %s (key %s): %s [%s]%s - %s%s", f.getNativeIndex(), f.getName(), f.getKey(),
                        f.getDataType(), f.getNativeType(), f.isNullable() ? " nullable" : "", f.getDescription(),
                        f.getSourceProperties() == null ? "" : " " + f.getSourceProperties()));
            });
            case "v1-sample" -> connector.sampleData(ZeePath.of(List.of(args.get(0))), rows(args)).ifPresentOrElse(s -> {
                out("%s", s.getFields().stream().map(f -> f.getName() + ":" + f.getType()).collect(Collectors.joining(" | ")));
                s.getRows().forEach(r -> out("%s", r.stream().map(c -> typed(c.getValue())).collect(Collectors.joining(" | "))));
            }, () -> out("no sample"));
        }
    }

    private static void v2(String command, InventoryConnection connection, List<String> args) {
        switch (command) {
            case "v2-datasources" -> connection.getDataSources().forEach(d -> out("%s  %s", d.getName(), d.getIdentifier()));
            case "v2-inventory" -> connection.inventory().forEach(i -> out("%s  %s  %s",
                    String.join("/", i.getLabel()), ids(i.getItemIdentifier()), i.getDataSourceIdentifier()));
            case "v2-extract" -> connection.extractItems(new ExtractionRequest(args.stream().map(rid -> designator(connection, rid)).toList()))
                    .getItems().forEach(item -> {
                        if (!(item instanceof Dataset d)) {
                            out("%s", item);
                            return;
                        }
                        out("%s  %s  %s: %s", d.getName(), ids(d.getId()), d.getDataSourceIdentifier(), d.getDescription());
                        d.getProperties().forEach((k, v) -> out("  %s: %s", k, v));
                        out("  primary keys %s", d.getPrimaryKeyIdentifiers().stream().map(ScannerStub::ids).toList());
                        out("  source datasets %s", d.getSourceDatasets().stream().map(r -> ids(r.getItemIdentifier())).toList());
                        d.getFields().forEach(f -> out("  #%d %s %s: %s [%s]%s - %s %s", f.getNativeIndex(), f.getName(), ids(f.getId()),
                                f.getDataType(), f.getNativeType(), f.isNullable() ? " nullable" : "", f.getDescription(), f.getProperties()));
                    });
            case "v2-sample" -> {
                if (!(connection instanceof DataSampleConnection sampler))
                    throw new IllegalStateException("The connection does not sample data");
                var sample = sampler.collectDataSample(new DataSampleRequest(designator(connection, args.get(0)), rows(args))).getDataSample();
                if (sample == null) {
                    out("no sample");
                    return;
                }
                out("%s", sample.getFields().stream().map(ScannerStub::ids).collect(Collectors.joining(" | ")));
                sample.getRows().forEach(r -> out("%s", r.stream().map(ScannerStub::cell).collect(Collectors.joining(" | "))));
            }
            case "v2-properties" -> connection.getProperties().forEach(p -> out("%s (%s)", p.getLabel(), p.getClass().getSimpleName()));
        }
    }

    /**
     * The designator the host builds from what it stored: the connection's data source and the rid.
     */
    private static ItemDesignator designator(InventoryConnection connection, String rid) {
        DataSourceIdentifier source = connection.getDataSources().get(0).getIdentifier();
        return new ItemDesignator(new DataSourceIdentifier(source.getTechnology(), source.getProperties()),
                ItemIdentifier.of(IdentificationProperty.of("rid", rid)));
    }

    private static String ids(ItemIdentifier id) {
        return id.getProperties().stream().map(p -> p.getName() + "=" + p.getValue()).collect(Collectors.joining(",", "{", "}"));
    }

    /**
     * A sampled value with its Java type; an array as the list of its values.
     */
    private static String cell(SampleValue value) {
        Object v = value instanceof SampleValue.GenericSampleValue g ? g.getValue() : value;
        if (v instanceof List<?> list)
            return list.stream().map(e -> cell((SampleValue) e)).collect(Collectors.joining(", ", "[", "]"));
        return v == null ? String.valueOf(value) : typed(v);
    }

    private static String typed(Object value) {
        return value == null ? "null" : value + " (" + value.getClass().getSimpleName() + ")";
    }

    private static int rows(List<String> args) {
        return args.size() > 1 ? Integer.parseInt(args.get(1)) : DEFAULT_ROWS;
    }

    private static void out(String format, Object... values) {
        System.out.println(String.format(format, values));
    }
}
