package almero.connector.commons.fsclient;

import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.stream.Stream;

import org.jetbrains.annotations.NotNull;

import software.amazon.awssdk.core.ResponseBytes;
import software.amazon.awssdk.http.apache.ApacheHttpClient;
import software.amazon.awssdk.http.apache.ProxyConfiguration;
import software.amazon.awssdk.services.s3.S3Client;
import software.amazon.awssdk.services.s3.model.GetObjectRequest;
import software.amazon.awssdk.services.s3.model.GetObjectResponse;
import software.amazon.awssdk.services.s3.model.ListObjectsV2Request;
import software.amazon.awssdk.services.s3.model.NoSuchKeyException;

import almero.connector.commons.ConfigurationException;
import almero.connector.commons.log.SimpleLogger;
import almero.connector.commons.log.TracingContext;
import almero.connector.commons.proxy.Proxy;

///
/// FsClient implementation on top of Amazon S3 service.
///
public final class S3FsClient extends FsClient {
    /// Class-level logger.
    private static final SimpleLogger log = SimpleLogger.of(S3FsClient.class);

    /// AWS SDK client.
    private final S3Client client;

    ///
    /// Default constructor (private: use the [#create] static method).
    ///
    /// @param client AWS SDK client.
    ///
    private S3FsClient(S3Client client) {
        this.client = client;
    }

    ///
    /// Creates an instance of [S3FsClient].
    ///
    /// @param config Settings of the client.
    ///
    /// @return The pristine instance.
    ///
    public static S3FsClient create(S3Config config) {
        var s3Builder = S3Client.builder().region(config.getRegion());

        // -- S3 AWS credentials provider.
        var credentialsProvider = config.getCredentialsProvider();
        // Each optional setting is applied only when present. Otherwise the SDK defaults apply,
        // such as its default credentials chain.
        if (credentialsProvider != null) {
            s3Builder.credentialsProvider(credentialsProvider);
        }

        // -- S3 endpoint.
        var endpoint = config.getAwsEndpoint();
        if (endpoint != null) {
            s3Builder.endpointOverride(endpoint);
        }

        // -- Proxy settings.
        var proxy = config.getProxy();
        // Without a proxy, the SDK uses its default HTTP client.
        if (proxy != null) {
            s3Builder.httpClientBuilder(createHttpClientBuilder(proxy));
        }

        return new S3FsClient(s3Builder.build());
    }

    ///
    /// Obtains an instance of [ApacheHttpClient.Builder] using settings from
    /// the provided proxy settings.
    ///
    /// @param proxy Proxy settings.
    ///
    /// @return An instance of [ApacheHttpClient.Builder] configured with
    /// proxy settings.
    ///
    @NotNull
    private static ApacheHttpClient.Builder createHttpClientBuilder(Proxy proxy) {
        var httpClientBuilder = ApacheHttpClient.builder();

        var builder = ProxyConfiguration.builder();
        var scheme = proxy.getScheme();
        // A proxy without a scheme is reached over plain HTTP.
        if (scheme == null) {
            scheme = "http";
        }
        // -- Builds the proxy endpoint from scheme, hostname and port.
        URI proxyEndpoint;
        try {
            // Only the scheme, host and port go into the URI. Credentials are set separately below
            // rather than embedded in the endpoint.
            proxyEndpoint = new URI(scheme, null, proxy.getHostname(), proxy.getPort(), null, null, null);
        }
        // -- Impossible to create URI.
        catch (URISyntaxException e) {
            // An endpoint that cannot form a URI is reported as a configuration error on the proxy
            // hostname setting.
            throw log.entry("dbt_factory_set_proxy_invalid_endpoint")
                    .with("scheme", scheme)
                    .with("hostname", proxy.getHostname())
                    .with("port", proxy.getPort())
                    .exception(e, (m, ex) -> new ConfigurationException("proxy.hostname", m, ex));
        }
        builder.endpoint(proxyEndpoint);
        builder.username(proxy.getUsername());
        builder.password(proxy.getPassword());
        httpClientBuilder.proxyConfiguration(builder.build());
        return httpClientBuilder;
    }

    @Override
    public Stream<FsPath> listFiles(TracingContext ctx, FsUrl url) {
        log.entry("fs_client_s3_list_files").context(ctx).with("url", url).debug();

        // -- Checks URL compatibility.
        var s3Url = checkUrl(ctx, url);

        var prefix = url.path();

        // The trailing slash limits the listing to keys inside the directory, so path "logs" does
        // not also match "logs2/a". An empty path sends no prefix and lists the whole bucket.
        var request = ListObjectsV2Request.builder()
                .bucket(s3Url.bucket())
                .prefix(!prefix.isEmpty() ? prefix + "/" : null).build();

        // The paginator makes further list calls only as the returned stream is consumed, so
        // listing across pages stays lazy.
        var response = client.listObjectsV2Paginator(request);
        // Each full object key is relativized against the requested path before being returned.
        return response.contents().stream().map(s3Object -> prefix.relativize(FsPath.of(s3Object.key())));
    }

    @Override
    public InputStream inputStream(TracingContext ctx, FsUrl url) {
        log.entry("fs_client_s3_input_stream").context(ctx).with("url", url).debug();

        // -- Checks URL compatibility.
        var s3Url = checkUrl(ctx, url);

        try {
            var request = GetObjectRequest.builder().bucket(s3Url.bucket()).key(url.path().toString()).build();
            // The whole object is read into memory before the stream is returned, so a large
            // object costs its full size in heap.
            ResponseBytes<GetObjectResponse> response = client.getObjectAsBytes(request);
            return response.asInputStream();
        } catch (NoSuchKeyException e) {
            log.entry("fs_client_s3_input_stream_no_such_key").with("url", url).debug();
            return null;
        }
    }

    ///
    /// Ensures URL is supported by this FsClient.
    ///
    /// @param ctx Tracing context.
    /// @param url URL to check.
    ///
    /// @return The URL as [BucketFsUrl].
    ///
    private static BucketFsUrl checkUrl(TracingContext ctx, FsUrl url) {
        // Both the URL type and its file system name must match. Any other URL is rejected with an
        // IllegalArgumentException.
        if (url instanceof BucketFsUrl && url.fsName() == FsName.S3) {
            return (BucketFsUrl) url;
        }
        throw log.entry("fs_client_s3_unsupported_url")
                .context(ctx).with("url", url)
                .with("class", url.getClass().getName())
                .exception(IllegalArgumentException::new);
    }

    @Override
    public void close() {
        // Releases the SDK client's resources. The instance cannot be used afterwards.
        client.close();
    }
}
