package almero.connector.commons.util;

import org.jetbrains.annotations.Nullable;

/**
 * String helpers.
 */
public final class StringUtil {
  private StringUtil() {
  }

  /** True when {@code value} is null or has no character. */
  public static boolean isEmpty(@Nullable String value) {
    return value == null || value.isEmpty();
  }

  /** True when {@code value} has at least one character. */
  public static boolean nonEmpty(@Nullable String value) {
    return !isEmpty(value);
  }
}
