package almero.connector.commons.util;

import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;

import org.jetbrains.annotations.NotNull;

/**
 * Date helpers.
 */
public final class DateUtil {
  private static final DateTimeFormatter DISPLAY =
      DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(ZoneOffset.UTC);

  private DateUtil() {
  }

  /** The instant as a UTC date and time for display, e.g. {@code 2024-01-31 13:45:00}. */
  @NotNull
  public static String display(@NotNull Instant instant) {
    return DISPLAY.format(instant);
  }
}
