package almero.connector.commons.zeepath;

import java.util.List;

import org.jetbrains.annotations.NotNull;

import almero.connector.source.ZeePath;

/**
 * Conversions between a {@link ZeePath} and its segments.
 */
public final class ZeePaths {
  private ZeePaths() {
  }

  /** The segments of {@code zeePath}. */
  @NotNull
  public static List<String> segments(@NotNull ZeePath zeePath) {
    return zeePath.getSegments();
  }

  /** The path made of {@code segments}. */
  @NotNull
  public static ZeePath zeePath(@NotNull List<String> segments) {
    return ZeePath.of(segments);
  }
}
