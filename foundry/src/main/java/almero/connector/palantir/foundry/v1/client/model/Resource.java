/*
 * Holds a Foundry resource's metadata, filled from JSON through a Lombok builder, with the JSON
 * field "namedCollections" mapped onto collections. The helper getters turn the nullable lists and
 * timestamps into streams of names or plain time strings. When a field is absent they return an
 * empty stream or null.
 */
package almero.connector.palantir.foundry.v1.client.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.stream.Stream;

import lombok.Builder;
import lombok.Data;
import lombok.extern.jackson.Jacksonized;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import almero.connector.palantir.foundry.v2.client.model.v1.Marking;
import almero.connector.palantir.foundry.v2.client.model.v1.Timestamp;

/**
 * Describes a Foundry Resource.
 */
@Data
@Jacksonized
@Builder
public class Resource {

    @NotNull
    String rid;

    @Nullable
    String name;

    @Nullable
    Timestamp created;

    @Nullable
    Timestamp modified;

    @Nullable
    String description;

    @Nullable
    String longDescription;

    @Nullable
    String path;

    @JsonProperty("namedCollections")
    @Nullable
    List<FoundryCollection> collections;

    @Nullable
    List<Marking> markings;

    @NotNull
    public Stream<String> getCollectionNames() {
        // Stream.ofNullable gives an empty stream when collections is null, so callers get no
        // names instead of a NullPointerException.
        return Stream.ofNullable(getCollections())
                .flatMap(Collection::stream)
                .map(FoundryCollection::getName);
    }

    @NotNull
    public Stream<String> getMarkingNames() {
        // Markings follow the same pattern: a null list yields an empty stream of full names.
        return Stream.ofNullable(getMarkings())
                .flatMap(Collection::stream)
                .map(Marking::getFullName);
    }

    @Nullable
    public String getCreatedTime() {
        // A missing created timestamp yields null rather than failing, and getModifiedTime below
        // handles modified the same way.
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
}
