package almero.connector.palantir.foundry.v2.client.model.v2.view;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

import lombok.Builder;
import lombok.Value;

/**
 * Represents a backing dataset of a Foundry View and its associated branch.
 * A View can be backed by multiple datasets, each identified by its dataset RID and branch.
 */
@Value
@Builder
@JsonDeserialize(builder = BackingDataset.BackingDatasetBuilder.class)
public class BackingDataset {
    /**
     * The resource identifier (RID) of the backing dataset.
     */
    String datasetRid;

    /**
     * The branch of the backing dataset.
     * Specifies which branch of the dataset is used by this view.
     */
    String branch;

    /**
     * Lombok names builder methods after the fields, but Jackson expects a with prefix by default;
     * the empty prefix lets JSON properties such as branch bind to them.
     */
    @JsonPOJOBuilder(withPrefix = "")
    public static class BackingDatasetBuilder {}
}
