/*
 * Describes the connector's settings form and metadata, and builds a configured connector from the
 * values a user supplies. configuration() declares which properties and metadata the connector
 * exposes. newConnector reads those same properties back, builds a FoundryConfiguration, and
 * passes it to FoundryConnector.of together with two clients. The first is a REST client whose
 * authentication falls back from a bearer token to OAuth2. The second is a file-system client,
 * created only when an inventory file path is set. Invalid endpoint, REST client or filter
 * settings are logged and rethrown as ConnectorConfigurationException.
 */
package almero.connector.palantir.foundry.v1;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.EnumSet;
import java.util.UUID;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.pf4j.Extension;

import almero.connector.ConnectorConfigurationException;
import almero.connector.commons.api.TrustStoreConfig;
import almero.connector.commons.configuration.AwsConfiguration;
import almero.connector.commons.configuration.AzureConfiguration;
import almero.connector.commons.configuration.GcpConfiguration;
import almero.connector.commons.fsclient.CompositeConfig;
import almero.connector.commons.fsclient.CompositeFsClient;
import almero.connector.commons.fsclient.FsClient;
import almero.connector.commons.fsclient.FsUrl;
import almero.connector.commons.http.client.RestClient;
import almero.connector.commons.http.client.RestClientConfigException;
import almero.connector.commons.http.client.RestClientConfiguration;
import almero.connector.commons.http.client.auth.AuthHandler;
import almero.connector.commons.http.client.auth.OAuth2AuthHandler;
import almero.connector.commons.http.client.auth.OAuth2Configuration;
import almero.connector.commons.http.client.auth.SimpleBearerAuthHandler;
import almero.connector.commons.log.SimpleLogger;
import almero.connector.commons.log.TracingContext;
import almero.connector.commons.proxy.Proxy;
import almero.connector.commons.proxy.ProxyCommonConfiguration;
import almero.connector.filter.FilterConfiguration;
import almero.connector.filter.FilterParser;
import almero.connector.jdk.ConnectorBuilders;
import almero.connector.jdk.JConnectorFactory;
import almero.connector.jdk.PropertyValueMap;
import almero.connector.palantir.foundry.v1.client.FoundryClient;
import almero.connector.source.ConnectorId;
import almero.connector.source.ConnectorType;
import almero.connector.spi.SourceConnectorConfiguration;

@Extension
public class FoundryConnectorFactory extends JConnectorFactory {

    public static final ConnectorId CONNECTOR_ID = new ConnectorId("palantir");

    private static final SimpleLogger log = SimpleLogger.of(FoundryConnectorFactory.class);

    private static final String FOUNDRY_API_NAME = "foundry";
    private static final String DEFAULT_OAUTH2_API_RESOURCE = "/multipass/api/oauth2/token";

    /**
     * The form groups properties into sections. Connection holds the API endpoint, a static token
     * and the OAuth2 fields, so either auth style can be filled in. Inventory holds the catalog
     * and ontology switches, the file path and the collection filter. After these come cloud
     * storage, trust store and proxy sections. Every technical metadata key listed here is a
     * FoundryMetadata constant.
     */
    public SourceConnectorConfiguration configuration() {
        return ConnectorBuilders.sourceConnectorConfiguration(CONNECTOR_ID)
                .connectorType(ConnectorType.dataset())
                .connectorClass(FoundryConnector.class)
                .dataStorageForm(
                        ConnectorBuilders.sourcePropertyForm(UUID.fromString("e2a0c6ef-ea03-407c-bc53-302db60896b7"))
                                .label("Parameters")
                                .section(
                                        ConnectorBuilders.sourceSection("Connection")
                                                .property(RestClientConfiguration.API_ENDPOINT)
                                                .property(SimpleBearerAuthHandler.TOKEN)
                                                .property(OAuth2Configuration.OAUTH_ENDPOINT)
                                                .property(OAuth2Configuration.CLIENT_ID)
                                                .property(OAuth2Configuration.CLIENT_SECRET)
                                                .property(OAuth2Configuration.SCOPE)
                                                .build()
                                )
                                .section(
                                        ConnectorBuilders.sourceSection("Inventory")
                                                .property(FoundryConfiguration.FROM_DATA_CATALOG)
                                                .property(FoundryConfiguration.WITH_ONTOLOGY)
                                                .property(FoundryConfiguration.FILE_PATH)
                                                .property(FilterConfiguration.filterConf())
                                                .build())
                                .section(AwsConfiguration.awsSection())
                                .section(GcpConfiguration.section())
                                .section(AzureConfiguration.section())
                                .section(TrustStoreConfig.section())
                                .section(ProxyCommonConfiguration.section())
                                .build()
                )
                .technicalMetadata(FoundryMetadata.DATASET_FORMAT)
                .technicalMetadata(FoundryMetadata.ORGANIZATION)
                .technicalMetadata(FoundryMetadata.PROJECT)
                .technicalMetadata(FoundryMetadata.LOCATION)
                .technicalMetadata(FoundryMetadata.CREATION_DATE)
                .technicalMetadata(FoundryMetadata.MODIFICATION_DATE)
                .technicalMetadata(FoundryMetadata.FROM)
                .technicalMetadata(FoundryMetadata.COLLECTIONS)
                .technicalMetadata(FoundryMetadata.OBJECT_TYPES)
                .technicalMetadata(FoundryMetadata.MARKINGS)
                .technicalMetadata(FoundryMetadata.OBJECT_TYPE_PROPERTY_MAPPING)
                .technicalMetadata(FoundryMetadata.HOST)
                .itemCode("dataset")
                .build();
    }

    @Override
    public FoundryConnector newConnector(PropertyValueMap configuration, String name) {
        // One tracing context, named after the connector, is shared by every log entry and error
        // raised while this connector is built.
        TracingContext ctx = TracingContext.newConnector(name);

        log.entry("foundry_new_connector").context(ctx).info();

        // Each boolean property goes through Boolean.valueOf. So "TRUE" or "true" gives true, any
        // other text gives false, and an absent property falls back to FALSE. A missing filter
        // property gives a filter that accepts everything, and a missing file path leaves
        // inventoryFilePath null.
        FoundryConfiguration config = FoundryConfiguration.builder()
                .connectionCode(name)
                .fromDataCatalog(configuration.get(FoundryConfiguration.FROM_DATA_CATALOG).map(Boolean::valueOf).orElse(Boolean.FALSE))
                .withOntology(configuration.get(FoundryConfiguration.WITH_ONTOLOGY).map(Boolean::valueOf).orElse(Boolean.FALSE))
                .inventoryFilePath(configuration.get(FoundryConfiguration.FILE_PATH).map(FsUrl::parse).orElse(null))
                .foundryFilter(configuration.get(FilterConfiguration.filterConf()).map(f -> getFoundryFilter(ctx, f)).orElse(FoundryFilter.always()))
                .host(configuration.get(RestClientConfiguration.API_ENDPOINT).orElse(""))
                .build();

        // A second entry under the same key records the finished configuration, so the log shows
        // both that a build started and what it produced.
        log.entry("foundry_new_connector").context(ctx).with("foundry_configuration", config).info();

        // The file-system client is derived from the parsed inventory path, not the raw property,
        // so it exists exactly when config has a path.
        return FoundryConnector.of(config,
                getFoundryClient(ctx, configuration),
                getFsClient(ctx, configuration, config.getInventoryFilePath()), name);
    }

    /**
     * Returns null when no inventory path is configured. Otherwise it builds a composite client
     * whose configuration is parsed only for the single file system that the URL names.
     */
    @Nullable
    private FsClient getFsClient(TracingContext ctx, PropertyValueMap configuration, @Nullable FsUrl fsUrl) {
        return fsUrl != null ? CompositeFsClient.create(CompositeConfig.parse(ctx, configuration, EnumSet.of(fsUrl.fsName()))) : null;
    }

    @NotNull
    private FoundryClient getFoundryClient(TracingContext ctx, PropertyValueMap configuration) {
        try {
            // The endpoint is parsed here because the default OAuth2 token URL below is resolved
            // against it. A malformed value ends in the URISyntaxException handler.
            URI serverUri = new URI(configuration.getRequired(RestClientConfiguration.API_ENDPOINT));

            TrustStoreConfig trustStoreConfig = TrustStoreConfig.of(configuration);
            // Only the trust store settings are logged here, never the credentials. Nothing is
            // logged when TrustStoreConfig.of returns null.
            if (trustStoreConfig != null)
                log.entry("foundry_truststore_config")
                    .context(ctx)
                    .with("tls.bypass.validation", trustStoreConfig.isBypassValidation())
                    .with("tls.truststore.path", trustStoreConfig.getStorePath())
                    .with("tls.truststore.type", trustStoreConfig.getStoreType())
                    .info();
            AuthHandler authHandler;
            // A non-null bearer handler wins. A null one means the code falls back to OAuth2 built
            // from the same properties.
            if ( (authHandler = SimpleBearerAuthHandler.of(configuration)) == null) {
                //default oauth2
                var oauthBuilder = OAuth2AuthHandler.builder();
                // The default token URL is applied only when no OAuth2 endpoint property is
                // present. Because the resource starts with a slash, URI.resolve replaces the
                // whole path: an endpoint on host h with path /api resolves to host h with path
                // /multipass/api/oauth2/token.
                if(configuration.get(OAuth2Configuration.OAUTH_ENDPOINT).isEmpty()) {
                    oauthBuilder.endpoint(serverUri.resolve(DEFAULT_OAUTH2_API_RESOURCE));
                }
                authHandler = oauthBuilder.configuration(configuration).build();
            }

            // The REST client combines the chosen auth handler, the optional trust store and a
            // proxy read from the same configuration.
            RestClient restClient = RestClient.builder(ctx, FOUNDRY_API_NAME)
                    .configuration(configuration)
                    .authHandler(authHandler)
                    .trustStoreConfig(trustStoreConfig)
                    .proxy(Proxy.builder().configuration(configuration).build())
                    .build();

            return FoundryClient.of(restClient);
        } catch (URISyntaxException e) {
            // The exception built by the logger is thrown so the caller sees a configuration error
            // that carries the offending URL.
            throw log.entry("foundry_new_connector_invalid_uri").context(ctx).with("url", configuration.get(RestClientConfiguration.API_ENDPOINT)).exception(ConnectorConfigurationException::new);
        } catch (RestClientConfigException e) {
            throw log.entry("foundry_restclient_config_invalid").context(ctx).exception(ConnectorConfigurationException::new);
        }
    }

    @NotNull
    private FoundryFilter getFoundryFilter(TracingContext ctx, String value) {
        try {
            if (value == null) {
                log.entry("foundry_filter_property_empty").context(ctx).info();
                return FoundryFilter.always();
            } else {
                return FoundryFilter.of(FilterParser.of(FoundryFilter.COLLECTION_KEY)
                        .compile(value));
            }
        } catch (Exception e) {
            throw log.entry("foundry_filter_property_failure")
                    .context(ctx)
                    .with("filter", value)
                    .exception(e, (m, c) -> new ConnectorConfigurationException(FilterConfiguration.filterConf(), m, e));
        }
    }
}
