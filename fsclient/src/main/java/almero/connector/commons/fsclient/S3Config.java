package almero.connector.commons.fsclient;

import java.net.URI;
import java.util.Optional;

import lombok.Builder;
import lombok.Value;

import org.jetbrains.annotations.Nullable;

import software.amazon.awssdk.auth.credentials.AwsBasicCredentials;
import software.amazon.awssdk.auth.credentials.AwsCredentialsProvider;
import software.amazon.awssdk.auth.credentials.ProfileCredentialsProvider;
import software.amazon.awssdk.auth.credentials.StaticCredentialsProvider;
import software.amazon.awssdk.regions.Region;
import software.amazon.awssdk.regions.providers.DefaultAwsRegionProviderChain;

import almero.connector.ConnectionConfiguration;
import almero.connector.commons.ConfigurationException;
import almero.connector.commons.log.SimpleLogger;
import almero.connector.commons.log.TracingContext;
import almero.connector.commons.proxy.Proxy;

/**
 * S3 filesystem client configuration.
 */
@Value
@Builder
public class S3Config {
    private static final SimpleLogger log = SimpleLogger.of(S3Config.class);
    /**
     * S3 region.
     */
    Region region;
    /**
     * Optional S3 credential provider.
     */
    @Nullable
    AwsCredentialsProvider credentialsProvider;
    /**
     * S3 optional endpoint.
     */
    @Nullable
    URI awsEndpoint;

    /**
     * A optional network proxy.
     */
    @Nullable Proxy proxy;

    /**
     * Parse a S3 configuration form a connection configuration.
     *
     * <p>The following properties are currently supported:<br/><code>connection.aws.profile</code>. The AWS profile
     * to use. Ignored if <code>connection.aws.access_key_id</code> is configured.<br/>
     * <code>connection.aws.access_key_id</code>. The Aws access key to use. Takes precedence over
     * <code>connection.aws.profile</code>.<br/>
     * <code>connection.aws.secret_access_key</code>. The AWS secret key. Mandatory if
     * <code>connection.aws.access_key_id</code> is configured.<br/>
     * <code>connection.aws.region</code>. An AWS region. If no AWS region in configured, an AWS region provider chain
     * is used (i.e. environment var, AWS profile configuration, etc.).<br/>
     * <code>connection.aws.url</code>. An AWS URL to override the default endpoint.<br/>
     *
     * @return a S3 configuration.
     * @throws ConfigurationException if the configuration is invalid.
     */
    public static S3Config parse(TracingContext ctx, ConnectionConfiguration configuration) {
        log.entry("fs_client_s3_config_parse").context(ctx).debug();
        S3ConfigBuilder builder = builder();
        // The region is resolved first, so a region failure is reported before credentials or
        // endpoint are checked.
        builder.region(awsRegion(ctx, configuration));
        awsCredentialProvider(configuration).ifPresent(builder::credentialsProvider);
        awsEndpoint(ctx, configuration).ifPresent(builder::awsEndpoint);
        // The proxy is always built from the configuration, whether or not S3 is reached through
        // one.
        builder.proxy(Proxy.builder().configuration(configuration).build());
        return builder.build();
    }

    private static Region awsRegion(TracingContext ctx, ConnectionConfiguration configuration) {
        try {
            return configuration
                    .getStringOptional("connection.aws.region")
                    .map(Region::of)
                    .orElseGet(() -> DefaultAwsRegionProviderChain.builder().build().getRegion());
        } catch (RuntimeException e) {
            throw log
                    .entry("fs_client_s3_config_aws_region_failure")
                    .context(ctx)
                    .exception(e, (m, ex) -> new ConfigurationException("connection.aws.region", m, ex));
        }
    }

    private static Optional<AwsCredentialsProvider> awsCredentialProvider(ConnectionConfiguration configuration) {
        // An access key takes precedence over a profile, and once it is set the secret key becomes
        // mandatory.
        return configuration.getStringOptional("connection.aws.access_key_id").<AwsCredentialsProvider>map(accessKey -> {
            String secretKey = configuration.getString("connection.aws.secret_access_key");
            return StaticCredentialsProvider.create(AwsBasicCredentials.create(accessKey, secretKey));
        }).or(() -> configuration.getStringOptional("connection.aws.profile")
                .map(ProfileCredentialsProvider::create));
    }


    private static Optional<URI> awsEndpoint(TracingContext ctx, ConnectionConfiguration configuration) {
        try {
            // URI.create throws IllegalArgumentException on a malformed value, which is reported
            // as a configuration error on connection.aws.url.
            return configuration.getStringOptional("connection.aws.url").map(URI::create);
        } catch (IllegalArgumentException e) {
            throw log
                    .entry("fs_client_s3_config_aws_url_invalid")
                    .context(ctx)
                    .exception(e, (m, ex) -> new ConfigurationException("connection.aws.url", m, ex));
        }
    }
}
