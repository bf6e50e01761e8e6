/*
 * Wraps a Foundry resource identifier with an optional display name and prefix, built through the
 * Lombok builder, and turns it into an inventory entry for a given data source; the rid and the
 * dataset check both come straight from the wrapped identifier.
 */
package almero.connector.palantir.foundry.v2;

import java.util.List;

import lombok.Builder;
import lombok.Data;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import almero.connector.common.ItemInventory;
import almero.connector.commons.log.SimpleLogger;
import almero.connector.commons.referential.PalantirFoundryDataSourceIdentifier;
import almero.connector.commons.referential.PalantirFoundryDatasetIdentifier;
import almero.connector.palantir.foundry.v2.client.model.v1.ResourceIdentifier;

@Builder
@Data
public class ItemRef {

    private static final SimpleLogger log = SimpleLogger.of(ItemRef.class);

    @NotNull private final ResourceIdentifier resourceIdentifier;

    @Nullable private final String name;

    /**
     * When null, the label gets no prefix segment.
     */
    @Nullable private final String prefix;

    public String getRid() {
        return resourceIdentifier.getRid();
    }

    /**
     * The label name falls back to the rid when name is null, e.g. prefix null and name null give
     * an empty prefix list and the rid as the name.
     */
    public ItemInventory toItemInventory(@NotNull PalantirFoundryDataSourceIdentifier datasourceIdentifier) {
        return ItemInventory.of(
                PalantirFoundryDatasetIdentifier.of(resourceIdentifier.getRid()),
                PalantirFoundryDatasetIdentifier
                        .datasetLabel(
                                prefix != null ? List.of(prefix) : List.of(),
                                name != null ? name : resourceIdentifier.getRid()),
                datasourceIdentifier);
    }

    /**
     *
     * @return true if the resource is a dataset, false otherwise
     */
    public boolean isDataset() {
       return resourceIdentifier.isDataset();
    }
}
