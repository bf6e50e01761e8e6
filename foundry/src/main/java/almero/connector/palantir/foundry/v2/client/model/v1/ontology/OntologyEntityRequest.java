/*
 * Request body serialized to JSON, listing datasource types and object-type identifiers. It is
 * assembled with a hand-written builder that appends one entry per call and creates each list only
 * on its first add. Fields that are never added stay null, unlike empty lists.
 */
package almero.connector.palantir.foundry.v2.client.model.v1.ontology;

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

    /**
     * Takes the builder's lists as they are, without copying them, so a field the builder never
     * touched remains null.
     */
    public OntologyEntityRequest(Builder builder) {
        datasourceTypes = builder.datasourceTypes;
        objectTypes = builder.objectTypes;
    }

    @Override
    public String toString() {
        return new StringJoiner(", ", OntologyEntityRequest.class.getSimpleName() + "[", "]")
                .add("datasourceTypes=" + datasourceTypes)
                .add("objectTypes=" + objectTypes)
                .toString();
    }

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

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {

        private List<String> datasourceTypes;
        private List<ObjectType> objectTypes;

        /**
         * Creates the list on the first call and appends in call order; duplicates are kept.
         */
        public Builder addDatasourceType(final String value) {
            if (datasourceTypes == null) {
                datasourceTypes = new ArrayList<>();
            }
            datasourceTypes.add(value);
            return this;
        }

        /**
         * Each call appends one identifier holding exactly two entries; ("a","b") becomes
         * {"type":"a","objectTypeId":"b"}.
         */
        public Builder addIdentifierObjectType(final String type, final String objectTypeId) {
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
