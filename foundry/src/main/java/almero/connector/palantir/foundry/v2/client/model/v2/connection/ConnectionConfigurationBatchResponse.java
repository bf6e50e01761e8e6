/*
 * Holds the reply of the batch connection-configuration call, which
 * FoundryClient.getConfigurationConnectionsBatch unwraps, turning a null reply or null data into
 * an empty map.
 */
package almero.connector.palantir.foundry.v2.client.model.v2.connection;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

import java.util.Map;

import lombok.Builder;
import lombok.Value;

import org.jetbrains.annotations.Nullable;

@Value
@Builder
@JsonDeserialize(builder = ConnectionConfigurationBatchResponse.ConnectionConfigurationBatchResponseBuilder.class)
public class ConnectionConfigurationBatchResponse {

    /**
     * Connection settings keyed by connection RID; null when the JSON has no data.
     */
    @Nullable
    private Map<String, PalantirConnectionConfiguration> data;

    /**
     * The empty prefix lets Jackson call builder methods named as the fields, such as data(...),
     * then build().
     */
    @JsonPOJOBuilder(withPrefix = "", buildMethodName = "build")
    public static class ConnectionConfigurationBatchResponseBuilder {
    }

}
