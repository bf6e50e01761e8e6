package almero.connector.commons.api;

import java.nio.file.Path;
import java.security.KeyStore;
import java.security.KeyStoreException;

import org.immutables.value.Value;

/**
 * A key store file: its path, type and passwords. {@link ImmutableKeyStoreConfig} is the
 * generated implementation (builder, {@code with*}, {@code copyOf}).
 */
@Value.Immutable
public abstract class KeyStoreConfig {

  /**
   * Returns the path of the key store.
   */
  public abstract Path getStorePath();

  /**
   * Returns the type of the key store; the JVM's default key store type when not set.
   */
  @Value.Default
  public String getStoreType() {
    return KeyStore.getDefaultType();
  }

  /**
   * Returns the password of the key store.
   */
  @Value.Redacted
  public abstract String getStorePassword();

  /**
   * Returns the password of the keys; the store password when not set.
   */
  @Value.Redacted
  @Value.Default
  public String getKeyPassword() {
    return getStorePassword();
  }

  /**
   * Checks that the JVM knows the store type.
   *
   * @throws IllegalStateException when it does not
   */
  @Value.Check
  protected void check() {
    try {
      KeyStore.getInstance(getStoreType());
    } catch (KeyStoreException e) {
      throw new IllegalStateException("Unsupported key store type: " + getStoreType(), e);
    }
  }
}
