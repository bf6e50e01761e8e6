/*
 * Builds an immutable Google Cloud Storage configuration from connection properties: proxy
 * settings, service-account credentials and a project id. parse creates the proxy through the
 * Proxy builder, then loads the credentials through googleCredentials and reads the project id.
 * The connection.google_cloud.json_key property is read either as a "file:" URI naming a key file
 * or as the inline JSON key itself. URI syntax, missing-file and I/O failures while loading it are
 * logged and rethrown as a ConfigurationException on that property.
 */
package almero.connector.commons.fsclient;

import com.google.auth.Credentials;
import com.google.auth.oauth2.ServiceAccountCredentials;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;

import lombok.Builder;
import lombok.Value;

import org.jetbrains.annotations.Nullable;

import almero.connector.ConnectionConfiguration;
import almero.connector.commons.ConfigurationException;
import almero.connector.commons.log.SimpleLogger;
import almero.connector.commons.log.TracingContext;
import almero.connector.commons.proxy.Proxy;

@Value
@Builder
public class GsConfig {
    private static final SimpleLogger log = SimpleLogger.of(GsConfig.class);
    /**
     * May be null; GsFsClient.create only installs a proxy-aware HTTP transport when it is set.
     */
    @Nullable
    Proxy proxy;
    Credentials credentials;
    String projectId;

    /**
     * Parse a Google Cloud Storage configuration form a connection configuration.
     *
     * <p>The following properties are currently supported:<br/>
     * - <code>connection.google_cloud.json_key</code>. Either an inline JSON key (field value). Or a "file:" URI which
     * is set with a reference to a file.
     * - <code>connection.google_cloud.project_id</code>. The google cloud project id.
     * <br/>
     *
     * @param configuration the configuration to parse.
     * @return the Google Cloud configuration.
     * @throws ConfigurationException if a parameter is invalid or credentials can't be read.
     */
    public static GsConfig parse(TracingContext ctx, ConnectionConfiguration configuration) {
        // Only the tracing context is logged here, not the key or project values.
        log.entry("fs_client_gs_config_parse").context(ctx).debug();
        return builder()
                .proxy(Proxy.builder().configuration(configuration).build())
                .credentials(googleCredentials(ctx, configuration))
                .projectId(configuration.getString("connection.google_cloud.project_id"))
                .build();
    }

    private static Credentials googleCredentials(TracingContext ctx, ConnectionConfiguration configuration) {
        String jsonKey = configuration.getString("connection.google_cloud.json_key");
        try {
            InputStream in;
            // A value starting with "file:" is parsed as a URI, so file:/etc/key.json becomes the
            // Path /etc/key.json. Any other value, such as a JSON object, is taken as the key text
            // and encoded as UTF-8 bytes.
            if (jsonKey.startsWith("file:")) {
                Path jsonKeyPath;
                try {
                    jsonKeyPath = Path.of(new URI(jsonKey));
                } catch (URISyntaxException e) {
                    throw log
                            .entry("fs_client_gs_config_google_credentials_invalid_json_key")
                            .context(ctx)
                            .exception(e, (msg, ex) -> new ConfigurationException("connection.google_cloud.json_key", msg, e));
                }
                // A missing file is caught separately so that its log entry records the resolved
                // path. Any other IOException raised while opening the file falls through to the
                // outer catch.
                try {
                    in = Files.newInputStream(jsonKeyPath);
                } catch (NoSuchFileException e) {
                    throw log
                            .entry("fs_client_gs_config_google_credentials_json_key_not_found")
                            .context(ctx)
                            .with("json_key", jsonKeyPath)
                            .exception(e, (msg, ex) -> new ConfigurationException("connection.google_cloud.json_key", msg, e));
                }
            } else {
                in = new ByteArrayInputStream(jsonKey.getBytes(StandardCharsets.UTF_8));
            }
            // The finally block closes the stream whether parsing succeeds or throws. An
            // IOException from close also reaches the outer catch.
            try {
                return ServiceAccountCredentials.fromStream(in);
            } finally {
                in.close();
            }

        } catch (IOException e) {
            // Covers failures from opening, parsing or closing the key, all reported against the
            // json_key property.
            throw log
                    .entry("fs_client_gs_config_google_credentials_json_key_reading_failure")
                    .context(ctx)
                    .exception(e, (msg, ex) -> new ConfigurationException("connection.google_cloud.json_key", msg, e));
        }
    }
}
