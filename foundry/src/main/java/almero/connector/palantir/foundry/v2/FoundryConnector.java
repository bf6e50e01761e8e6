/*
 * Builds a Foundry inventory connection from a generic connection configuration, inside a tracing
 * context named after the connection. The URL is validated first, then the optional inventory
 * options are read with defaults into an immutable FoundryConfiguration. A Feign API is created
 * for HTTP access and wrapped in one FoundryClient that a data sampler shares. A file-system
 * client is built only when an inventory file path is configured. These, with a filter built from
 * the same configuration, go to FoundryInventoryConnection.
 */
package almero.connector.palantir.foundry.v2;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.EnumSet;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.pf4j.Extension;

import almero.connector.ConnectionConfiguration;
import almero.connector.Connector;
import almero.connector.commons.fsclient.CompositeConfig;
import almero.connector.commons.fsclient.CompositeFsClient;
import almero.connector.commons.fsclient.FsClient;
import almero.connector.commons.fsclient.FsUrl;
import almero.connector.commons.http.feign.FeignApiBuilder;
import almero.connector.commons.log.SimpleLogger;
import almero.connector.commons.log.TracingContext;
import almero.connector.exception.InvalidConfigurationException;
import almero.connector.palantir.foundry.v2.client.FoundryClient;
import almero.connector.palantir.foundry.v2.client.feign.FoundryApi;

/**
 * A {@link Connector} able to create {@link FoundryInventoryConnection}.
 */
@Extension
public class FoundryConnector implements Connector {

    private static final  SimpleLogger log = SimpleLogger.of(FoundryConnector.class);

    /**
     * Passed as the default OAuth2 token path, used when the configuration does not set one.
     */
    static private final String DEFAULT_OAUTH2_API_RESOURCE = "/multipass/api/oauth2/token";

    public String getConnectorId() {
        return "palantir-foundry";
    }

    @Override
    public FoundryInventoryConnection newConnection(ConnectionConfiguration connectionConfiguration) throws InvalidConfigurationException {
        // All reads and client creation run inside this tracing context, so log entries and
        // TracingContext.current() in getFsClient see this connection.
        return TracingContext.newConnector(connectionConfiguration.getConnectionName())
                .with(() -> {
                    // Runs before anything else, so a missing or malformed URL fails with
                    // InvalidConfigurationException before any client is created.
                    validateURL(connectionConfiguration);
                    log.entry("palantir_foundry_new_connector").info();
                    // Absent boolean options default to false, so both flags are off unless set.
                    Boolean fromDataCatalog = connectionConfiguration.getBooleanOptional(FoundryConfiguration.INVENTORY_FROM_DATACATALOG).orElse(false);
                    Boolean withOntology = connectionConfiguration.getBooleanOptional(FoundryConfiguration.INVENTORY_WITH_ONTOLOGY).orElse(false);
                    // No file path yields a null FsUrl, which makes getFsClient return null as
                    // well.
                    FsUrl fsUrl = connectionConfiguration.getStringOptional(FoundryConfiguration.INVENTORY_FILE_PATH).map(FsUrl::parse).orElse(null);
                    String connectionUrl = connectionConfiguration.getString("connection.url");
                    String connectionRid = connectionConfiguration.getStringOptional(FoundryConfiguration.CONNECTION_RID).orElse(null);
                    FoundryConfiguration foundryConfiguration = FoundryConfiguration.builder()
                            .connectionCode(connectionConfiguration.getConnectionCode())
                            .connectionUrl(connectionUrl)
                            .connectionRid(connectionRid)
                            .fromDataCatalog(fromDataCatalog)
                            .withOntology(withOntology)
                            .inventoryFilePath(fsUrl)
                            .build();
                    FsClient fsClient = getFsClient(connectionConfiguration, fsUrl);
                    // The same FoundryClient instance goes to both the sampler and the connection.
                    FoundryClient foundryClient = new FoundryClient(create(connectionConfiguration));
                    FoundryDataSampler dataSampler = new FoundryDataSampler(foundryClient);
                    // fsClient is passed without a null check because it is null whenever no
                    // inventory file path is configured.
                    return new FoundryInventoryConnection(
                        Objects.requireNonNull(foundryConfiguration, "Missing Foundry Configuration"),
                        connectionUrl,
                        Objects.requireNonNull(foundryClient, "Missing Foundry Client"),
                        fsClient,
                        Objects.requireNonNull(dataSampler, "Missing Data Sampler"),
                        Objects.requireNonNull(connectionConfiguration.getConnectionCode(), "Missing Connection Code"),
                        new FoundryFilter(connectionConfiguration)
                    );
                });
    }

    /**
     * Check that the url provided exists and is in a valid format.
     *
     * @param connectionConfiguration connection configuration from which to fetch the url.
     * @throws InvalidConfigurationException in case of a missing or invalid url.
     */
    private static void validateURL(ConnectionConfiguration connectionConfiguration) {
        String connectionUrl = connectionConfiguration.getString("connection.url");
        // A missing URL is reported separately from a malformed one; only syntax is checked and no
        // host is contacted.
        if (connectionUrl == null) throw new InvalidConfigurationException("Missing connection url");
        try {
            new URI(connectionUrl);
        }
        catch (URISyntaxException ex) {
            throw new InvalidConfigurationException("Invalid connection url");
        }
    }

    @Nullable
    private FsClient getFsClient(ConnectionConfiguration connectionConfiguration, @Nullable FsUrl fsUrl) {
        // The composite config is restricted to the one file-system kind named by the parsed URL,
        // so only that client is created.
        return fsUrl != null ? CompositeFsClient.create(CompositeConfig.parse(
                TracingContext.current(),
                connectionConfiguration,
                EnumSet.of(fsUrl.fsName()))
        ) : null;
    }

    @NotNull
    static FoundryApi create(ConnectionConfiguration configuration) {
        // 404 responses are dismissed rather than raised, and authentication uses a configured
        // token or else OAuth2.
        return FeignApiBuilder.create(FoundryApi.class, configuration)
                .withDissmiss404()
                .withDefaultOAuthPath(DEFAULT_OAUTH2_API_RESOURCE)
                .withTokenOrOAuth2Auth()
                .build();
    }
}
