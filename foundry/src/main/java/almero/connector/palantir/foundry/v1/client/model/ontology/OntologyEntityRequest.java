/*
 * Builds the JSON request body that lists datasource types and object type identifiers. The
 * builder creates each list on its first add. The built request holds the builder's own lists
 * rather than copies, so adding after build() changes requests already built.
 */
package almero.connector.palantir.foundry.v1.client.model.ontology;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;

public class OntologyEntityRequest {

  @JsonProperty("datasourceTypes")
  private List<String> datasourceTypes;

  @JsonProperty("objectTypes")
  private List<ObjectType> objectTypes;

  public OntologyEntityRequest(Builder builder) {
    this.datasourceTypes = builder.datasourceTypes;
    this.objectTypes = builder.objectTypes;
  }

  public static Builder builder() {
    return new Builder();
  }

  @Override
  public String toString() {
    return new StringJoiner(", ", OntologyEntityRequest.class.getSimpleName() + "[", "]")
        .add("datasourceTypes=" + datasourceTypes)
        .add("objectTypes=" + objectTypes)
        .toString();
  }

  /**
   * Each entry holds a two-key identifier map with the keys "type" and "objectTypeId".
   */
  public static class ObjectType {

    @JsonProperty("identifier")
    private Map<String, String> identifier;

    @Override
    public String toString() {
      return new StringJoiner(", ", ObjectType.class.getSimpleName() + "[", "]")
          .add("identifier=" + identifier)
          .toString();
    }
  }

  public static class Builder {
    private List<String> datasourceTypes;
    private List<ObjectType> objectTypes;

    public Builder addDatasourceType(String value) {
      // The list is created lazily, so a builder with no added types leaves the field null rather
      // than empty.
      if (datasourceTypes == null) {
        datasourceTypes = new ArrayList<>();
      }
      datasourceTypes.add(value);
      return this;
    }

    /**
     * Example: addIdentifierObjectType("t", "x") appends an identifier {type=t, objectTypeId=x}.
     * Repeating the same call appends a second, equal entry.
     */
    public Builder addIdentifierObjectType(String type, String objectTypeId) {
      if (objectTypes == null) {
        objectTypes = new ArrayList<>();
      }
      ObjectType ot = new ObjectType();
      ot.identifier = new HashMap<>();
      ot.identifier.put("type", type);
      ot.identifier.put("objectTypeId", objectTypeId);
      objectTypes.add(ot);
      return this;
    }

    public OntologyEntityRequest build() {
      return new OntologyEntityRequest(this);
    }
  }
}
