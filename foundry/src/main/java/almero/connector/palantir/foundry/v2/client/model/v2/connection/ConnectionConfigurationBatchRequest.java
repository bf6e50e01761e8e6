/*
 * Immutable value holding one connection RID, built by Jackson from JSON through the Lombok
 * builder below.
 */
package almero.connector.palantir.foundry.v2.client.model.v2.connection;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

import lombok.Builder;
import lombok.Value;

@Value
@Builder
@JsonDeserialize(builder = ConnectionConfigurationBatchRequest.ConnectionConfigurationBatchRequestBuilder.class)
public class ConnectionConfigurationBatchRequest {

    private String connectionRid;

    /**
     * An empty withPrefix lets Jackson match the key connectionRid to the builder's unprefixed
     * setter.
     */
    @JsonPOJOBuilder(withPrefix = "", buildMethodName = "build")
    public static class ConnectionConfigurationBatchRequestBuilder {
    }

}
