package almero.connector.palantir.foundry.v2.client.model.v2.view;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

import java.util.List;

import lombok.Builder;
import lombok.Value;

/**
 * Represents a Foundry View in the Palantir Foundry system.
 * A View is backed by one or more datasets, with a defined primary key.
 */
@Value
@Builder
@JsonDeserialize(builder = View.ViewBuilder.class)
public class View {
    /**
     * The primary key definition for this view.
     * Defines which column(s) uniquely identify records in this view.
     */
    PrimaryKey primaryKey;

    /**
     * The list of backing datasets that provide data for this view.
     * Each backing dataset is identified by its resource identifier (RID) and branch.
     */
    List<BackingDataset> backingDatasets;

    /**
     * Builder used by Jackson for deserialization.
     */
    @JsonPOJOBuilder(withPrefix = "")
    public static class ViewBuilder {}
}
