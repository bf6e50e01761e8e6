/*
 * Holds the settings for one Foundry connection. Lombok's @Data and @Builder generate accessors,
 * equals, hashCode, toString and a builder for the instance fields. Three static properties each
 * pair a fixed UUID with a key under "inventory." and a display label, and their keys read like
 * the fromDataCatalog, withOntology and inventoryFilePath fields.
 */
package almero.connector.palantir.foundry.v1;

import java.util.UUID;

import lombok.Builder;
import lombok.Data;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import almero.connector.commons.fsclient.FsUrl;
import almero.connector.config.ConfigPropertyKey;
import almero.connector.jdk.ConnectorBuilders;
import almero.connector.source.StringSourceConnectionConfigurationProperty;

@Data
@Builder
public class FoundryConfiguration {

    /**
     * Each property is built once from a fixed UUID, so it keeps the same identifier on every run.
     */
    public static final StringSourceConnectionConfigurationProperty FROM_DATA_CATALOG =
            ConnectorBuilders.stringConfig(UUID.fromString("639ef045-f846-43b7-ae26-13cb6434ff7d"),
                    ConfigPropertyKey.of("inventory.from_datacatalog"),
                    "Inventory From Data Catalog");

    public static final StringSourceConnectionConfigurationProperty WITH_ONTOLOGY =
            ConnectorBuilders.stringConfig(UUID.fromString("2ffee754-96e8-43d6-a0e3-1d69d8154d69"),
                    ConfigPropertyKey.of("inventory.with_ontology"),
                    "Inventory With Ontology");

    public static final StringSourceConnectionConfigurationProperty FILE_PATH =
            ConnectorBuilders.stringConfig(UUID.fromString("9cdf7d1c-0c43-43d3-b9b1-f75b92d489ba"),
                    ConfigPropertyKey.of("inventory.file_path"),
                    "Inventory File Path");
    @NotNull
    String connectionCode;

    /**
     * These primitive flags are false when the builder leaves them unset.
     */
    boolean fromDataCatalog;
    boolean withOntology;
    @NotNull
    FoundryFilter foundryFilter;
    /**
     * The inventory path and host may both be null, so callers must check them before use.
     */
    @Nullable
    FsUrl inventoryFilePath;
    @Nullable
    String host;
}
