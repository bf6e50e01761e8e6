/*
 * Immutable scheme, host and port triple, read from JSON through its Lombok builder with
 * unprefixed setter names.
 */
package almero.connector.palantir.foundry.v2.client.model.v2.connection;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

import lombok.Builder;
import lombok.Value;

import org.jetbrains.annotations.Nullable;

@Value
@Builder
@JsonDeserialize(builder = RestDomain.RestDomainBuilder.class)
public class RestDomain {

    @Nullable
    private String scheme;

    @Nullable
    private String host;

    /**
     * Boxed Integer, so a missing port stays null instead of defaulting to zero.
     */
    @Nullable
    private Integer port;

    @JsonPOJOBuilder(withPrefix = "", buildMethodName = "build")
    public static class RestDomainBuilder {
    }

}
