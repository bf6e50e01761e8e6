/*
 * Lists and reads objects in Google Cloud Storage through one Storage service built from a
 * GsConfig. create sets the project and credentials. When a proxy is configured, it routes HTTP
 * through an Apache client pointed at that proxy. listFiles and inputStream both first pass the
 * URL through checkUrl, which accepts only a BucketFsUrl whose FsName is GS. They then use the
 * URL's bucket as the bucket and its path as the object name or prefix.
 */
package almero.connector.commons.fsclient;

import com.google.api.client.http.HttpTransport;
import com.google.api.client.http.apache.v2.ApacheHttpTransport;
import com.google.api.gax.paging.Page;
import com.google.cloud.http.HttpTransportOptions;
import com.google.cloud.storage.Blob;
import com.google.cloud.storage.BlobId;
import com.google.cloud.storage.Storage;
import com.google.cloud.storage.StorageOptions;

import java.io.InputStream;
import java.nio.channels.Channels;
import java.util.stream.Stream;

import org.apache.http.HttpHost;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.HttpClientBuilder;

import almero.connector.commons.log.SimpleLogger;
import almero.connector.commons.log.TracingContext;
import almero.connector.commons.proxy.Proxy;

public final class GsFsClient extends FsClient {
    private static final SimpleLogger log = SimpleLogger.of(GsFsClient.class);
    private final Storage storage;

    private GsFsClient(Storage storage) {
        this.storage = storage;
    }

    /**
     * Create a Google Cloud Storage {@link FsClient}.
     *
     * @param config the client configuration.
     */
    public static GsFsClient create(GsConfig config) {
        StorageOptions.Builder storageOptions = StorageOptions.newBuilder()
                .setProjectId(config.getProjectId())
                .setCredentials(config.getCredentials());

        Proxy proxy = config.getProxy();
        if (proxy != null) {
            HttpTransportOptions transportOptions = HttpTransportOptions.newBuilder()
                    .setHttpTransportFactory(() -> createHttpTransport(proxy))
                    .build();
            storageOptions.setTransportOptions(transportOptions);
        }

        return new GsFsClient(storageOptions.build().getService());
    }

    private static HttpTransport createHttpTransport(Proxy proxy) {
        HttpClientBuilder builder = ApacheHttpTransport.newDefaultHttpClientBuilder();
        builder.setProxy(new HttpHost(proxy.getHostname(), proxy.getPort()));
        String usename = proxy.getUsername();
        String password = proxy.getPassword();
        // Proxy credentials are registered only when both username and password are non-null;
        // otherwise the proxy is used without authentication. The AuthScope restricts those
        // credentials to the proxy's own host and port.
        if (usename != null && password != null) {
            BasicCredentialsProvider cp = new BasicCredentialsProvider();
            cp.setCredentials(
                    new AuthScope(proxy.getHostname(), proxy.getPort()),
                    new UsernamePasswordCredentials(usename, password));
            builder.setDefaultCredentialsProvider(cp);
        }
        return new ApacheHttpTransport(builder.build());
    }

    @Override
    public Stream<FsPath> listFiles(TracingContext ctx, FsUrl url) {
        log.entry("fs_client_gs_list_files").context(ctx).with("url", url).debug();
        BucketFsUrl gsUrl = GsFsClient.checkUrl(ctx, url);
        FsPath prefix = gsUrl.path();
        Storage.BlobListOption[] options = !prefix.isEmpty()
                ? new Storage.BlobListOption[]{ Storage.BlobListOption.prefix(prefix + "/") }
                : new Storage.BlobListOption[0];
        Page<Blob> list = storage.list(gsUrl.bucket(), options);
        // streamAll walks every result page. Each object name is relativized against the listed
        // path, so results are relative to the URL given.
        return list.streamAll().map(blob -> prefix.relativize(FsPath.of(blob.getBlobId().getName())));
    }

    @Override
    public InputStream inputStream(TracingContext ctx, FsUrl url) {
        log.entry("fs_client_gs_input_stream").context(ctx).with("url", url).debug();
        BucketFsUrl gsUrl = GsFsClient.checkUrl(ctx, url);
        // url and gsUrl are the same object, so this path is the one checked above.
        BlobId blobId = BlobId.of(gsUrl.bucket(), url.path().toString());
        Blob blob = storage.get(blobId);
        // A missing object yields null rather than an exception, and callers must check for it.
        // The content is then streamed through a separate reader request on the same BlobId.
        if (blob == null || !blob.exists()) {
            return null;
        }
        return Channels.newInputStream(storage.reader(blobId));
    }

    private static BucketFsUrl checkUrl(TracingContext ctx, FsUrl url) {
        // The type check alone is not enough, because parse also builds BucketFsUrl instances for
        // S3 URLs.
        if (url instanceof BucketFsUrl && url.fsName() == FsName.GS) {
            return (BucketFsUrl) url;
        }
        throw log
                .entry("fs_client_gs_unsupported_url")
                .context(ctx)
                .with("url", url)
                .with("class", url.getClass().getName())
                .exception(IllegalArgumentException::new);
    }

    @Override
    public void close() {
        // Nothing to close.
    }
}
