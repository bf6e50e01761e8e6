package almero.connector.commons.referential;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

import almero.connector.common.DataSourceIdentifier;
import almero.connector.common.ItemIdentifier;
import almero.connector.common.ItemReference;

/**
 * The data source of a Palantir Foundry server: technology {@value #TECHNOLOGY}, property
 * {@code host}.
 */
public class PalantirFoundryDataSourceIdentifier extends DataSourceIdentifier {
  public static final String TECHNOLOGY = "palantir-foundry";
  public static final String HOST = "host";

  private PalantirFoundryDataSourceIdentifier(@NotNull String host) {
    super(TECHNOLOGY, Map.of(HOST, host));
  }

  /** The data source of the server at {@code host}. */
  public static PalantirFoundryDataSourceIdentifier of(@NotNull String host) {
    return new PalantirFoundryDataSourceIdentifier(host);
  }

  @NotNull
  public String getHost() {
    return getProperties().get(HOST);
  }

  /** The reference to the item {@code itemIdentifier} of this data source. */
  @NotNull
  public ItemReference toItemReference(@NotNull ItemIdentifier itemIdentifier) {
    return new ItemReference(this, itemIdentifier);
  }
}
