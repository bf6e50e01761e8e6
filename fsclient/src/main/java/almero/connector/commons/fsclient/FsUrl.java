package almero.connector.commons.fsclient;

import java.net.URI;
import java.net.URISyntaxException;
import java.nio.file.Path;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

/**
 * URL de navigation dans un filesystem.
 *
 * <p>Objet immuable.
 */
public abstract class FsUrl {
    private final FsPath path;

    FsUrl(@NotNull FsPath path) {
        this.path = path;
    }

    public abstract FsName fsName();

    public FsPath path() {
        return path;
    }

    abstract FsUrl withPath(FsPath path);

    /**
     * Créé une nouvelle {@link FsUrl} en ajoutant un chemin à celui courant.
     *
     * @param other un second chemin à ajouter au chemin de cette URL.
     * @return l'URL concaténant les chemins.
     */
    public FsUrl resolve(FsPath other) {
        // The URL is immutable, so returning the same instance is enough when nothing is appended.
        if (other.isEmpty()) {
            return this;
        }
        return withPath(path.resolve(other));
    }

    /**
     * Crée une nouvelle {@link FsUrl} en ajoutant un chemin à celui courant.
     *
     * @param relative une suite de composant de chemin à ajouter au chemin de cette URL.
     * @return l'URL concaténant les chemins.
     */
    public FsUrl resolve(String relative) {
        if (relative == null || relative.isEmpty()) {
            return this;
        }
        return withPath(path.resolve(relative));
    }

    /**
     * Interprète une chaîne de caractère comme une URL.
     *
     * <p>Si la chaîne contient un éventuel protocole (le texte jusqu'à ':') non
     * supporté une {@link IllegalArgumentException} est renvoyée.
     *
     * @param url l'URL à interpréter.
     * @return le {@link FsUrl} correspondant à l'URL.
     * @throws IllegalArgumentException si l'URL n'est pas supportée.
     */
    public static FsUrl parse(String url) {
        int protocolIdx = url.indexOf(':');
        // A leading colon would mean an empty scheme, so it is refused outright.
        if (protocolIdx == 0) {
            throw new IllegalArgumentException("URL can't start with column: '" + url + "'");
        }
        // No colon, a colon at index 1 as in a drive letter like C:\data, or a first colon after a
        // slash as in /data/run:1.txt, is read as a local file path rather than as a scheme.
        if (protocolIdx < 0 || protocolIdx == 1 || url.lastIndexOf('/', protocolIdx) >= 0) {
            return FileFsUrl.of(Path.of(url));
        }
        try {
            URI uri = new URI(url);
            String scheme = Objects.requireNonNull(uri.getScheme(), "scheme is null (should not happen)");
            switch (scheme) {
                case "file":
                    return FileFsUrl.of(Path.of(uri));
                case "s3":
                case "gs":
                    FsName fsName = scheme.equals("s3") ? FsName.S3 : FsName.GS;
                    String bucket = uri.getAuthority();
                    FsPath fsPath = fsPath(uri);
                    if (bucket == null || bucket.isEmpty()) {
                        throw new IllegalArgumentException("Bucket mandatory for " + scheme + " URL: '" + url + "'");
                    }
                    return new BucketFsUrl(
                            Objects.requireNonNull(fsName),
                            Objects.requireNonNull(bucket),
                            Objects.requireNonNull(fsPath)
                    );
                case "https":
                    String host = uri.getHost();
                    if (host == null || host.isEmpty()) {
                        throw new IllegalArgumentException("Host mandatory for " + scheme + " URL: '" + url + "'");
                    }
                    // Only Azure Data Lake or Blob hosts are accepted; any other https host is
                    // refused.
                    if (!host.endsWith(".dfs.core.windows.net")
                        && !host.endsWith(".blob.core.windows.net")) {
                        throw new IllegalArgumentException("Unsupported URL: '" + url + "'");
                    }
                    FsPath fullPath = fsPath(uri);
                    if (fullPath.isEmpty()) {
                        throw new IllegalArgumentException("Container mandatory for " + scheme + " URL: '" + url + "'");
                    }
                    // The URL is composed of schema + authority with a .dfs or .blob core.windows.net host.
                    // Then follows the dataset container.
                    FsPath container = fullPath.prefix(1);  // Extract container from first path
                    FsPath path = container.relativize(fullPath); // Extract the relative path
                    return new Adls2FsUrl(
                            Objects.requireNonNull(uri.getAuthority()),
                            Objects.requireNonNull(container.toString()),
                            Objects.requireNonNull(path)
                    );
            }
            // No other kind of URL is supported.
            throw new IllegalArgumentException("Unknown schema '" + scheme + "': '" + url + "'");
        } catch (URISyntaxException e) {
            // Syntax errors are rethrown so that callers only ever see IllegalArgumentException.
            throw new IllegalArgumentException("Invalid URL: '" + url + "'", e);
        }
    }

    /**
     * Removes one leading slash so the path is relative to the bucket or container, e.g. "/a/b"
     * becomes "a/b"; a null path is passed on unchanged.
     */
    private static FsPath fsPath(URI uri) {
        String uriPath = uri.getPath();
        if (uriPath != null && !uriPath.isEmpty() && uriPath.charAt(0) == '/') {
            uriPath = uriPath.substring(1);
        }
        return FsPath.of(uriPath);
    }
}
