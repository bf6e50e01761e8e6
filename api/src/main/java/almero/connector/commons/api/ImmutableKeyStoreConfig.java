package almero.connector.commons.api;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.immutables.value.Generated;

@Generated(from = "KeyStoreConfig", generator = "Immutables")
public final class ImmutableKeyStoreConfig extends KeyStoreConfig {
  private final Path storePath;
  private final String storeType;
  private final String storePassword;
  private final String keyPassword;

  private ImmutableKeyStoreConfig(Builder builder) {
    this.storePath = builder.storePath;
    this.storePassword = builder.storePassword;
    if (builder.storeType != null) {
      initShim.storeType(builder.storeType);
    }
    if (builder.keyPassword != null) {
      initShim.keyPassword(builder.keyPassword);
    }
    this.storeType = initShim.getStoreType();
    this.keyPassword = initShim.getKeyPassword();
    this.initShim = null;
  }

  private ImmutableKeyStoreConfig(
      Path storePath,
      String storeType,
      String storePassword,
      String keyPassword) {
    this.storePath = storePath;
    this.storeType = storeType;
    this.storePassword = storePassword;
    this.keyPassword = keyPassword;
    this.initShim = null;
  }

  private static final byte STAGE_INITIALIZING = -1;
  private static final byte STAGE_UNINITIALIZED = 0;
  private static final byte STAGE_INITIALIZED = 1;
  private transient volatile InitShim initShim = new InitShim();

  @Generated(from = "KeyStoreConfig", generator = "Immutables")
  private final class InitShim {
    private byte storeTypeBuildStage = STAGE_UNINITIALIZED;
    private String storeType;

    String getStoreType() {
      if (storeTypeBuildStage == STAGE_INITIALIZING) {
        throw new IllegalStateException(formatInitCycleMessage());
      }
      if (storeTypeBuildStage == STAGE_UNINITIALIZED) {
        storeTypeBuildStage = STAGE_INITIALIZING;
        this.storeType = Objects.requireNonNull(ImmutableKeyStoreConfig.super.getStoreType(), "storeType");
        storeTypeBuildStage = STAGE_INITIALIZED;
      }
      return this.storeType;
    }

    void storeType(String storeType) {
      this.storeType = storeType;
      storeTypeBuildStage = STAGE_INITIALIZED;
    }

    private byte keyPasswordBuildStage = STAGE_UNINITIALIZED;
    private String keyPassword;

    String getKeyPassword() {
      if (keyPasswordBuildStage == STAGE_INITIALIZING) {
        throw new IllegalStateException(formatInitCycleMessage());
      }
      if (keyPasswordBuildStage == STAGE_UNINITIALIZED) {
        keyPasswordBuildStage = STAGE_INITIALIZING;
        this.keyPassword = Objects.requireNonNull(ImmutableKeyStoreConfig.super.getKeyPassword(), "keyPassword");
        keyPasswordBuildStage = STAGE_INITIALIZED;
      }
      return this.keyPassword;
    }

    void keyPassword(String keyPassword) {
      this.keyPassword = keyPassword;
      keyPasswordBuildStage = STAGE_INITIALIZED;
    }

    private String formatInitCycleMessage() {
      List<String> attributes = new ArrayList<>();
      if (storeTypeBuildStage == STAGE_INITIALIZING) attributes.add("storeType");
      if (keyPasswordBuildStage == STAGE_INITIALIZING) attributes.add("keyPassword");
      return "Cannot build KeyStoreConfig, attribute initializers form cycle " + attributes;
    }
  }

  /**
   * Returns the path of the key store.
   */
  @Override
  public Path getStorePath() {
    return storePath;
  }

  @Override
  public String getStoreType() {
    InitShim shim = this.initShim;
    return shim != null
        ? shim.getStoreType()
        : this.storeType;
  }

  /**
   * Returns the password of the key store.
   */
  @Override
  public String getStorePassword() {
    return storePassword;
  }

  @Override
  public String getKeyPassword() {
    InitShim shim = this.initShim;
    return shim != null
        ? shim.getKeyPassword()
        : this.keyPassword;
  }

  /**
   * Copy the current immutable object by setting a value for the {@link KeyStoreConfig#getStorePath() storePath} attribute.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for storePath
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableKeyStoreConfig withStorePath(Path value) {
    if (this.storePath == value) return this;
    Path newValue = Objects.requireNonNull(value, "storePath");
    return validate(new ImmutableKeyStoreConfig(newValue, this.storeType, this.storePassword, this.keyPassword));
  }

  /**
   * Copy the current immutable object by setting a value for the {@link KeyStoreConfig#getStoreType() storeType} attribute.
   * A value equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for storeType
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableKeyStoreConfig withStoreType(String value) {
    String newValue = Objects.requireNonNull(value, "storeType");
    if (this.storeType.equals(newValue)) return this;
    return validate(new ImmutableKeyStoreConfig(this.storePath, newValue, this.storePassword, this.keyPassword));
  }

  /**
   * Copy the current immutable object by setting a value for the {@link KeyStoreConfig#getStorePassword() storePassword} attribute.
   * A value equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for storePassword
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableKeyStoreConfig withStorePassword(String value) {
    String newValue = Objects.requireNonNull(value, "storePassword");
    if (this.storePassword.equals(newValue)) return this;
    return validate(new ImmutableKeyStoreConfig(this.storePath, this.storeType, newValue, this.keyPassword));
  }

  /**
   * Copy the current immutable object by setting a value for the {@link KeyStoreConfig#getKeyPassword() keyPassword} attribute.
   * A value equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for keyPassword
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableKeyStoreConfig withKeyPassword(String value) {
    String newValue = Objects.requireNonNull(value, "keyPassword");
    if (this.keyPassword.equals(newValue)) return this;
    return validate(new ImmutableKeyStoreConfig(this.storePath, this.storeType, this.storePassword, newValue));
  }

  /**
   * This instance is equal to all instances of {@code ImmutableKeyStoreConfig} that have equal attribute values.
   * @return {@code true} if {@code this} is equal to {@code another} instance
   */
  @Override
  public boolean equals(Object another) {
    if (this == another) return true;
    return another instanceof ImmutableKeyStoreConfig
        && equalsByValue((ImmutableKeyStoreConfig) another);
  }

  private boolean equalsByValue(ImmutableKeyStoreConfig another) {
    return storePath.equals(another.storePath)
        && storeType.equals(another.storeType)
        && storePassword.equals(another.storePassword)
        && keyPassword.equals(another.keyPassword);
  }

  /**
   * Computes a hash code from attributes: {@code storePath}, {@code storeType}, {@code storePassword}, {@code keyPassword}.
   * @return hashCode value
   */
  @Override
  public int hashCode() {
    int h = 5381;
    h += (h << 5) + storePath.hashCode();
    h += (h << 5) + storeType.hashCode();
    h += (h << 5) + storePassword.hashCode();
    h += (h << 5) + keyPassword.hashCode();
    return h;
  }

  /**
   * Prints the immutable value {@code KeyStoreConfig} with attribute values.
   * @return A string representation of the value
   */
  @Override
  public String toString() {
    return "KeyStoreConfig{"
        + "storePath=" + storePath
        + ", storeType=" + storeType
        + ", storePassword=" + "*******"
        + ", keyPassword=" + "*******"
        + "}";
  }

  private static ImmutableKeyStoreConfig validate(ImmutableKeyStoreConfig instance) {
    instance.check();
    return instance;
  }

  /**
   * Creates an immutable copy of a {@link KeyStoreConfig} value.
   * Uses accessors to get values to initialize the new immutable instance.
   * If an instance is already immutable, it is returned as is.
   * @param instance The instance to copy
   * @return A copied immutable KeyStoreConfig instance
   */
  public static ImmutableKeyStoreConfig copyOf(KeyStoreConfig instance) {
    if (instance instanceof ImmutableKeyStoreConfig) {
      return (ImmutableKeyStoreConfig) instance;
    }
    return ImmutableKeyStoreConfig.builder()
        .from(instance)
        .build();
  }

  /**
   * Creates a builder for {@link ImmutableKeyStoreConfig ImmutableKeyStoreConfig}.
   * <pre>
   * ImmutableKeyStoreConfig.builder()
   *    .storePath(java.nio.file.Path) // required {@link KeyStoreConfig#getStorePath() storePath}
   *    .storeType(String) // optional {@link KeyStoreConfig#getStoreType() storeType}
   *    .storePassword(String) // required {@link KeyStoreConfig#getStorePassword() storePassword}
   *    .keyPassword(String) // optional {@link KeyStoreConfig#getKeyPassword() keyPassword}
   *    .build();
   * </pre>
   * @return A new ImmutableKeyStoreConfig builder
   */
  public static ImmutableKeyStoreConfig.Builder builder() {
    return new ImmutableKeyStoreConfig.Builder();
  }

  /**
   * Builds instances of type {@link ImmutableKeyStoreConfig ImmutableKeyStoreConfig}.
   * Initialize attributes and then invoke the {@link #build()} method to create an
   * immutable instance.
   * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
   * but instead used immediately to create instances.</em>
   */
  @Generated(from = "KeyStoreConfig", generator = "Immutables")
  public static final class Builder {
    private static final long INIT_BIT_STORE_PATH = 0x1L;
    private static final long INIT_BIT_STORE_PASSWORD = 0x2L;
    private long initBits = 0x3L;

    private Path storePath;
    private String storeType;
    private String storePassword;
    private String keyPassword;

    private Builder() {
    }

    /**
     * Fill a builder with attribute values from the provided {@code KeyStoreConfig} instance.
     * Regular attribute values will be replaced with those from the given instance.
     * @param instance The instance from which to copy values
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder from(KeyStoreConfig instance) {
      Objects.requireNonNull(instance, "instance");
      storePath(instance.getStorePath());
      storeType(instance.getStoreType());
      storePassword(instance.getStorePassword());
      keyPassword(instance.getKeyPassword());
      return this;
    }

    /**
     * Initializes the value for the {@link KeyStoreConfig#getStorePath() storePath} attribute.
     * @param storePath The value for storePath 
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder storePath(Path storePath) {
      this.storePath = Objects.requireNonNull(storePath, "storePath");
      initBits &= ~INIT_BIT_STORE_PATH;
      return this;
    }

    /**
     * Initializes the value for the {@link KeyStoreConfig#getStoreType() storeType} attribute.
     * @param storeType The value for storeType 
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder storeType(String storeType) {
      this.storeType = Objects.requireNonNull(storeType, "storeType");
      return this;
    }

    /**
     * Initializes the value for the {@link KeyStoreConfig#getStorePassword() storePassword} attribute.
     * @param storePassword The value for storePassword 
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder storePassword(String storePassword) {
      this.storePassword = Objects.requireNonNull(storePassword, "storePassword");
      initBits &= ~INIT_BIT_STORE_PASSWORD;
      return this;
    }

    /**
     * Initializes the value for the {@link KeyStoreConfig#getKeyPassword() keyPassword} attribute.
     * @param keyPassword The value for keyPassword 
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder keyPassword(String keyPassword) {
      this.keyPassword = Objects.requireNonNull(keyPassword, "keyPassword");
      return this;
    }

    /**
     * Builds a new {@link ImmutableKeyStoreConfig ImmutableKeyStoreConfig}.
     * @return An immutable instance of KeyStoreConfig
     * @throws java.lang.IllegalStateException if any required attributes are missing
     */
    public ImmutableKeyStoreConfig build() {
      if (initBits != 0) {
        throw new IllegalStateException(formatRequiredAttributesMessage());
      }
      return ImmutableKeyStoreConfig.validate(new ImmutableKeyStoreConfig(this));
    }

    private String formatRequiredAttributesMessage() {
      List<String> attributes = new ArrayList<>();
      if ((initBits & INIT_BIT_STORE_PATH) != 0) attributes.add("storePath");
      if ((initBits & INIT_BIT_STORE_PASSWORD) != 0) attributes.add("storePassword");
      return "Cannot build KeyStoreConfig, some of required attributes are not set " + attributes;
    }
  }
}
