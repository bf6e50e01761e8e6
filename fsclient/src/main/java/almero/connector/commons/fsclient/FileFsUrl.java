/*
 * Represents a local-filesystem location as a root string plus an FsPath. of() splits an absolute
 * Path into these two parts, withPath swaps only the path, and toFilePath rebuilds a Path from
 * them, which toString renders as an ASCII file URI.
 */
package almero.connector.commons.fsclient;

import java.nio.file.Path;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public class FileFsUrl extends FsUrl {
    private final String root;

    FileFsUrl(@NotNull String root, FsPath path) {
        super(path);
        this.root = root;
    }

    /**
     * A relative path is first resolved against the current working directory, so the root comes
     * from the absolute form.
     */
    public static FileFsUrl of(Path path) {
        Path absolutePath = path.toAbsolutePath();
        Path root = absolutePath.getRoot();
        if (root == null) {
            throw new IllegalArgumentException("Absolute path root not found: " + absolutePath);
        }
        FsPath filePath = FsPath.of(absolutePath);
        return new FileFsUrl(Objects.requireNonNull(root.toString()), Objects.requireNonNull(filePath));
    }

    @Override
    public FsName fsName() {
        return FsName.FILE;
    }

    public String root() {
        return root;
    }

    @Override
    FsUrl withPath(FsPath path) {
        return new FileFsUrl(Objects.requireNonNull(root), Objects.requireNonNull(path));
    }

    public Path toFilePath() {
        // The root is the first element, and each entry of the FsPath is appended as its own name
        // segment, so root "/" with entries data and a.txt gives /data/a.txt.
        return Path.of(root, path().path().toArray(String[]::new));
    }

    @Override
    public String toString() {
        return toFilePath().toUri().toASCIIString();
    }
}
