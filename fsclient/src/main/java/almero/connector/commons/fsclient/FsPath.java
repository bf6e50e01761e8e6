package almero.connector.commons.fsclient;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import lombok.EqualsAndHashCode;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Path inside a filesystem, without root: a list of components, written with <code>/</code>.
 *
 * <p>Immutable.
 */
@EqualsAndHashCode
public final class FsPath {
  @NotNull private final List<String> path;

  private FsPath(@NotNull List<String> path) {
    this.path = List.copyOf(path);
  }

  /** Splits a path on <code>/</code>; empty components are dropped and null gives the empty path. */
  public static FsPath of(@Nullable String path) {
    if (path == null) {
      return new FsPath(List.of());
    }
    return new FsPath(Arrays.stream(path.split("/")).filter(s -> !s.isEmpty()).collect(Collectors.toList()));
  }

  /** Takes the names of a path, without its root, e.g. <code>/tmp/x</code> gives tmp, x. */
  public static FsPath of(@NotNull Path path) {
    List<String> names = new ArrayList<>();
    path.forEach(name -> names.add(name.toString()));
    return of(String.join("/", names));
  }

  /** Returns the components of this path. */
  public List<String> path() {
    return path;
  }

  public boolean isEmpty() {
    return path.isEmpty();
  }

  /** Returns this path followed by the components of another one. */
  public FsPath resolve(@NotNull FsPath other) {
    List<String> result = new ArrayList<>(path);
    result.addAll(other.path);
    return new FsPath(result);
  }

  /** Returns this path followed by the components of a <code>/</code> separated path. */
  public FsPath resolve(@NotNull String other) {
    return resolve(of(other));
  }

  /** Returns the first <code>n</code> components of this path (all of them when fewer). */
  public FsPath prefix(int n) {
    return new FsPath(path.subList(0, Math.min(n, path.size())));
  }

  /**
   * Returns the rest of a path that starts with this one, e.g. <code>a/b</code> relativizes
   * <code>a/b/c.txt</code> to <code>c.txt</code>.
   *
   * @throws IllegalArgumentException if the other path does not start with this one.
   */
  public FsPath relativize(@NotNull FsPath other) {
    if (other.path.size() < path.size() || !other.path.subList(0, path.size()).equals(path)) {
      throw new IllegalArgumentException("'" + other + "' is not under '" + this + "'");
    }
    return new FsPath(other.path.subList(path.size(), other.path.size()));
  }

  @Override
  public String toString() {
    return String.join("/", path);
  }
}
