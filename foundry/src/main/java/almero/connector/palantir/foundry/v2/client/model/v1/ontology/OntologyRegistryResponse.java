/*
 * Holds two maps read from a registry JSON response, one of partial object type versions and one
 * of bidirectional relation versions, and exposes the object type keys as a stream. Jackson fills
 * the fields through the no-argument constructor and setters. Code can instead build an instance
 * from plain name lists through the nested Builder, which stores each name as a key with a null
 * value. Equality, hash code and string form all depend on both maps.
 */
package almero.connector.palantir.foundry.v2.client.model.v1.ontology;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.StringJoiner;
import java.util.stream.Stream;

import lombok.val;

import org.jetbrains.annotations.NotNull;

public class OntologyRegistryResponse {

    /**
     * The JSON name differs from the field name, and this annotation maps the versions key onto
     * the field.
     */
    @JsonProperty("partialObjectTypeVersions")
    private Map<String,Object> partialObjectTypes;

    @JsonProperty("bidirectionalRelationVersions")
    private Map<String,Object> bidirectionalRelations;

    public OntologyRegistryResponse() {
    }

    public OntologyRegistryResponse(Builder builder) {
        this.partialObjectTypes = builder.partialObjectTypes;
        this.bidirectionalRelations = builder.bidirectionalRelations;
    }

    public Map<String,Object> getPartialObjectTypes() {
        return partialObjectTypes;
    }

    public void setPartialObjectTypes(Map<String,Object> partialObjectTypes) {
        this.partialObjectTypes = partialObjectTypes;
    }

    public Map<String,Object> getBidirectionalRelations() {
        return bidirectionalRelations;
    }

    public void setBidirectionalRelations(Map<String,Object> bidirectionalRelations) {
        this.bidirectionalRelations = bidirectionalRelations;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private Map<String,Object> partialObjectTypes;
        private Map<String,Object> bidirectionalRelations;

        // Each name becomes a key with no value attached
        public Builder partialObjectTypes(List<String> values) {
            val map = new HashMap<String,Object>();
            // Repeated names collapse into one key. A null list throws NullPointerException here,
            // before the builder's field is replaced.
            values.stream().forEach(elt -> map.put(elt, null));
            this.partialObjectTypes = map;
            return this;
        }
        public Builder bidirectionalRelations(List<String> values) {
            val map = new HashMap<String,Object>();
            values.forEach(elt -> map.put(elt, null));
            this.bidirectionalRelations = map;
            return this;
        }

        public OntologyRegistryResponse build() {
            return new OntologyRegistryResponse(this);
        }
    }

    /**
     * Only the keys are streamed, so the null values stored by the builder never surface; with no
     * map the stream is empty.
     */
    @NotNull
    public Stream<String> getObjectTypes() {
        return partialObjectTypes != null ? partialObjectTypes.keySet().stream() : Stream.empty();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        OntologyRegistryResponse that = (OntologyRegistryResponse) o;
        // Maps compare by content, so two instances built from the same names in any order are
        // equal.
        return Objects.equals(partialObjectTypes, that.partialObjectTypes)
                && Objects.equals(bidirectionalRelations, that.bidirectionalRelations);
    }

    @Override
    public int hashCode() {
        return Objects.hash(partialObjectTypes, bidirectionalRelations);
    }

    @Override
    public String toString() {
        return new StringJoiner(", ", OntologyRegistryResponse.class.getSimpleName() + "[", "]")
                .add("partialObjectTypes=" + partialObjectTypes)
                .add("bidirectionalRelations=" + bidirectionalRelations)
                .toString();
    }

}
