/*
 * Immutable settings for one Foundry connection, built by FoundryConnector from the generic
 * connection configuration.
 */
package almero.connector.palantir.foundry.v2;

import lombok.Builder;
import lombok.Value;

import org.jetbrains.annotations.Nullable;

import almero.connector.commons.fsclient.FsUrl;

@Builder
@Value
public class FoundryConfiguration {

    String connectionCode;

    String connectionUrl;


    /**
     * Null when the connection.rid option is absent.
     */
    @Nullable
    String connectionRid;

    boolean fromDataCatalog;

    boolean withOntology;

    FsUrl inventoryFilePath;

    /**
     * Option keys in the connection configuration; FoundryConnector reads the rid and the three
     * inventory keys by these names.
     */
    public static final String CONNECTION_RID = "connection.rid";
    public static final String FILTER = "filter";
    public static final String INVENTORY_FROM_DATACATALOG = "inventory.from_datacatalog";
    public static final String INVENTORY_WITH_ONTOLOGY = "inventory.with_ontology";
    public static final String INVENTORY_FILE_PATH = "inventory.file_path";
}
