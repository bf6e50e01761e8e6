/*
 * Starts one local Foundry server stub on first use and builds connection settings aimed at it.
 * The pf4j manager is searched by id for either the v2 Connector or the v1 JConnectorFactory, and
 * a connection is opened with those settings. Every settings map starts from url(), so the stub is
 * running before any connection is made.
 */
package almero.connector.palantir.foundry;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import org.pf4j.DefaultPluginManager;
import org.pf4j.PluginManager;

import almero.connector.Connector;
import almero.connector.MapConnectionConfiguration;
import almero.connector.common.DataSourceIdentifier;
import almero.connector.common.IdentificationProperty;
import almero.connector.common.ItemDesignator;
import almero.connector.common.ItemIdentifier;
import almero.connector.inventory.InventoryConnection;
import almero.connector.jdk.JConnectorFactory;
import almero.connector.jdk.JDatasetWithSampleCollect;
import almero.connector.jdk.PropertyValueMap;
import almero.foundry.stub.FoundryServerStub;

/**
 * The tests' Foundry stand-in (serving src/test/resources/workspace.json on a free port), and the
 * connectors found and configured as the host does it.
 */
public final class TestFoundry {
    public static final String A = "ri.foundry.main.dataset.a", B = "ri.foundry.main.dataset.b",
            V = "ri.foundry.main.dataset.v", FOLDER = "ri.compass.main.folder.f";
    private static final PluginManager PLUGINS = new DefaultPluginManager();
    /**
     * Created at most once, by the first url() call, whose synchronization covers the check and
     * the start; nothing in this class stops it.
     */
    private static FoundryServerStub server;

    private TestFoundry() {
    }

    public static synchronized String url() {
        try {
            // Port 0 takes any free port; the chosen one is read back through getPort.
            if (server == null)
                server = FoundryServerStub.start(Path.of(TestFoundry.class.getResource("/workspace.json").toURI()), 0);
        } catch (IOException | URISyntaxException e) {
            // Startup failures become unchecked, so url() and settings need no throws clause.
            throw new IllegalStateException(e);
        }
        return "http://localhost:" + server.getPort();
    }

    /**
     * The stand-in's URL and bearer token, then the key/value pairs (a null value removes the key).
     */
    public static Map<String, String> settings(String... keyValues) {
        // LinkedHashMap is mutable, unlike Map.of, and keeps the URL and the fixed token "t" ahead
        // of later keys.
        var settings = new LinkedHashMap<>(Map.of("connection.url", url(), "connection.token", "t"));
        // Reads arguments in pairs; an odd count throws ArrayIndexOutOfBoundsException. Example:
        // settings("connection.token", null, "k", "v") leaves connection.url and k=v.
        for (int i = 0; i < keyValues.length; i += 2)
            if (keyValues[i + 1] == null)
                settings.remove(keyValues[i]);
            else
                settings.put(keyValues[i], keyValues[i + 1]);
        return settings;
    }

    public static InventoryConnection v2(String... keyValues) {
        // Goes through FoundryConnector.newConnection, so URL validation and option parsing run as
        // they do in the host.
        return pick(PLUGINS.getExtensions(Connector.class), Connector::getConnectorId, "palantir-foundry")
                .newConnection(new MapConnectionConfiguration("Foundry", "foundry", settings(keyValues)));
    }

    public static JConnectorFactory v1Factory() {
        // The v1 factory is matched by the id palantir, not palantir-foundry.
        return pick(PLUGINS.getExtensions(JConnectorFactory.class), f -> f.configuration().getConnectorId().getId(), "palantir");
    }

    public static JDatasetWithSampleCollect v1(String... keyValues) {
        var map = PropertyValueMap.create().connectionName("foundry");
        // Every entry, the URL and token included, is copied into the property map.
        settings(keyValues).forEach(map::put);
        return v1Factory().newConnector(map, "foundry");
    }

    /** The designator the host builds from a stored RID. */
    public static ItemDesignator designator(String rid) {
        return new ItemDesignator(new DataSourceIdentifier("palantir-foundry", Map.of("host", "localhost")),
                ItemIdentifier.of(IdentificationProperty.of("rid", rid)));
    }

    /** An inventory file of these lines in the folder; its path. */
    public static String ridFile(Path folder, String... lines) {
        try {
            // Overwrites any earlier rids.txt with one line per argument.
            return Files.write(folder.resolve("rids.txt"), List.of(lines)).toString();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static <T> T pick(List<T> extensions, Function<T, String> id, String wanted) {
        // The first match in extension order wins; no match throws NoSuchElementException.
        return extensions.stream().filter(e -> wanted.equals(id.apply(e))).findFirst().orElseThrow();
    }
}
