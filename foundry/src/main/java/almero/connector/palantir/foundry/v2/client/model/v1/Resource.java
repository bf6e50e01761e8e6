package almero.connector.palantir.foundry.v2.client.model.v1;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.stream.Stream;

import lombok.Builder;
import lombok.Value;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import almero.connector.palantir.foundry.v1.client.model.FoundryCollection;

@Value
@Builder
@JsonDeserialize(builder = Resource.ResourceBuilder.class)
public class Resource {

    /**
     * The Resource Identifier (RID) of the Resource.
     */
    @NotNull String rid;

    /**
     * The display name of the Resource.
     */
    @Nullable String name;

    /**
     * The timestamp that the Resource was created.
     */
    @Nullable Timestamp created;

    /**
     * The timestamp that the Resource was last modified.
     */
    @Nullable Timestamp modified;

    /**
     * The description associated with the Resource.
     */
    @Nullable String description;

    /**
     * A long description associated with the Resource.
     */
    @Nullable String longDescription;

    /**
     * The Folder path for the Resource.
     */
    @Nullable String path;

    /**
     * The collections associated with the Resource.
     */
    @JsonProperty("namedCollections")
    @Nullable List<FoundryCollection> collections;

    /**
     * The markings associated with the Resource.
     */
    @Nullable List<Marking> markings;

    @NotNull
    public Stream<String> getCollectionNames() {
        // Gives an empty stream when the JSON has no namedCollections, so callers need no null
        // check.
        return Stream.ofNullable(getCollections())
                .flatMap(Collection::stream)
                .map(FoundryCollection::getName);
    }

    @NotNull
    public Stream<String> getMarkingNames() {
        // Like getCollectionNames, this is empty when markings are absent; each name is in
        // "category:name" form.
        return Stream.ofNullable(getMarkings())
                .flatMap(Collection::stream)
                .map(Marking::getFullName);
    }

    @Nullable
    public String getCreatedTime() {
        // Returns null both when created is absent and when its time is null, because Optional.map
        // treats a null result as empty.
        return Optional.ofNullable(getCreated())
                .map(Timestamp::getTime)
                .orElse(null);
    }

    @Nullable
    public String getModifiedTime() {
        return Optional.ofNullable(getModified())
                .map(Timestamp::getTime)
                .orElse(null);
    }

    @JsonPOJOBuilder(withPrefix = "")
    public static class ResourceBuilder {
        // Filled in by Lombok; declared here for the Jackson builder settings.
    }
}
