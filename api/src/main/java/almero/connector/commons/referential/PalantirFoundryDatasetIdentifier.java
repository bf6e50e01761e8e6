package almero.connector.commons.referential;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

import almero.connector.common.IdentificationProperty;
import almero.connector.common.ItemIdentifier;

/**
 * Identifiers of the datasets of a Palantir Foundry data source (property {@code rid}) and of
 * their fields (property {@code name}, relative to the dataset).
 */
public final class PalantirFoundryDatasetIdentifier {
  public static final String RID = "rid";
  public static final String NAME = "name";

  private PalantirFoundryDatasetIdentifier() {
  }

  /** The identifier of the dataset {@code rid}. */
  @NotNull
  public static ItemIdentifier of(@NotNull String rid) {
    return ItemIdentifier.of(IdentificationProperty.of(RID, rid));
  }

  /** The label of a dataset: the segments of {@code path} followed by {@code name}. */
  @NotNull
  public static List<String> datasetLabel(@NotNull List<String> path, @NotNull String name) {
    List<String> label = new ArrayList<>(path);
    label.add(name);
    return List.copyOf(label);
  }

  /** The identifier of the field {@code name}, relative to its dataset. */
  @NotNull
  public static ItemIdentifier fieldRelativeIdentifier(@NotNull String name) {
    return ItemIdentifier.of(IdentificationProperty.of(NAME, name));
  }
}
