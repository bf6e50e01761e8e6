/*
 * Maps a registry response whose JSON objects partialObjectTypeVersions and
 * bidirectionalRelationVersions are read into maps keyed by identifier. getObjectTypes exposes
 * only the keys of the first map. The hand-written builder makes such maps from plain lists, so an
 * instance can be built from identifier lists alone. Equality and hashing compare both maps.
 */
package almero.connector.palantir.foundry.v1.client.model.ontology;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.StringJoiner;
import java.util.stream.Stream;

import lombok.Getter;
import lombok.Setter;

import org.jetbrains.annotations.NotNull;

@Setter
@Getter
public class OntologyRegistryResponse {

  /**
   * Values are kept as raw Objects; nothing here reads their contents.
   */
  @JsonProperty("partialObjectTypeVersions")
  private Map<String, Object> partialObjectTypes;

  @JsonProperty("bidirectionalRelationVersions")
  private Map<String, Object> bidirectionalRelations;

  /**
   * This no-arg constructor, together with the Lombok setters, lets Jackson create the object and
   * fill its fields.
   */
  public OntologyRegistryResponse() {}

  public OntologyRegistryResponse(Builder builder) {
    this.partialObjectTypes = builder.partialObjectTypes;
    this.bidirectionalRelations = builder.bidirectionalRelations;
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * A null map gives an empty stream. Keys come out in the map's own iteration order.
   */
  public @NotNull Stream<String> getObjectTypes() {
    return Optional.ofNullable(partialObjectTypes).stream()
        .flatMap(types -> types.keySet().stream());
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    OntologyRegistryResponse that = (OntologyRegistryResponse) o;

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

  public static class Builder {
    private Map<String, Object> partialObjectTypes;
    private Map<String, Object> bidirectionalRelations;

    /**
     * Every listed value becomes a key mapped to null, so duplicates collapse: ["a","a","b"] gives
     * two keys. A null list throws NullPointerException. Each call replaces the previously built
     * map.
     */
    public Builder partialObjectTypes(List<String> values) {
      Map<String, Object> map = new HashMap<>();
      values.stream().forEach(elt -> map.put(elt, null));
      this.partialObjectTypes = map;
      return this;
    }

    /**
     * Works the same way as partialObjectTypes: values become keys with null values, and
     * duplicates collapse.
     */
    public Builder bidirectionalRelations(List<String> values) {
      Map<String, Object> map = new HashMap<>();
      values.forEach(elt -> map.put(elt, null));
      this.bidirectionalRelations = map;
      return this;
    }

    public OntologyRegistryResponse build() {
      return new OntologyRegistryResponse(this);
    }
  }
}
