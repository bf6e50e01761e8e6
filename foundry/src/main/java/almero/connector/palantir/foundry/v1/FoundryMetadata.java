/*
 * Declares the technical metadata descriptors that the connector factory registers in
 * configuration(), each pairing a fixed UUID with a display label. Eight descriptors are
 * string-valued and four are tag-valued (PROJECT, FROM, COLLECTIONS, OBJECT_TYPES). The factory
 * registers all twelve constants, and no other code is shown here.
 */
package almero.connector.palantir.foundry.v1;

import java.util.UUID;

import almero.connector.jdk.ConnectorBuilders;
import almero.connector.source.StringSourceTechnicalMetadata;
import almero.connector.source.TagsSourceTechnicalMetadata;

public class FoundryMetadata {
    public static final StringSourceTechnicalMetadata DATASET_FORMAT = ConnectorBuilders
            .stringData(UUID.fromString("dff206ee-a4ad-4a59-b84b-d90286e821bf"), "Dataset Format");

    public static final StringSourceTechnicalMetadata ORGANIZATION = ConnectorBuilders
            .stringData(UUID.fromString("e7a498b0-6d9a-46ff-af99-13858516e749"), "Organization");

    /**
     * Tags kind, unlike the string descriptors around it.
     */
    public static final TagsSourceTechnicalMetadata PROJECT = ConnectorBuilders
            .tagsData(UUID.fromString("8c9040e4-a579-464c-a8c0-ad73a0db11dc"), "Project");

    public static final StringSourceTechnicalMetadata LOCATION = ConnectorBuilders
            .stringData(UUID.fromString("bc6da786-ddf5-42bc-a288-fccd106dc967"), "Location");

    /**
     * Creation and modification dates are declared as string metadata, not as a date type.
     */
    public static final StringSourceTechnicalMetadata CREATION_DATE = ConnectorBuilders
            .stringData(UUID.fromString("bf329fef-4bcc-4542-9488-09918c976a3e"), "Creation Date");

    public static final StringSourceTechnicalMetadata MODIFICATION_DATE = ConnectorBuilders
            .stringData(UUID.fromString("16de29c0-172f-4118-ac2e-329700d38be8"), "Modification Date");

    public static final TagsSourceTechnicalMetadata FROM = ConnectorBuilders
            .tagsData(UUID.fromString("c37e4153-9785-4868-a950-82c2a5d56a18"), "From");

    public static final TagsSourceTechnicalMetadata COLLECTIONS = ConnectorBuilders
            .tagsData(UUID.fromString("6b50f8a3-6562-49e5-970f-f9c8ba206656"), "Collections");

    public static final TagsSourceTechnicalMetadata OBJECT_TYPES = ConnectorBuilders
            .tagsData(UUID.fromString("75a95c72-b796-47c5-8447-5c31761b58ac"), "Object Types");

    public static final StringSourceTechnicalMetadata MARKINGS = ConnectorBuilders
            .stringData(UUID.fromString("b595944c-bcde-403f-96e4-9bfc2e7f109f"), "Markings");

    /**
     * The label shown is "Property Mapping", shorter than the constant's name.
     */
    public static final StringSourceTechnicalMetadata OBJECT_TYPE_PROPERTY_MAPPING = ConnectorBuilders
            .stringData(UUID.fromString("07013920-9107-4e01-8374-f0e10b87a83e"), "Property Mapping");

    public static final StringSourceTechnicalMetadata HOST = ConnectorBuilders
            .stringData(UUID.fromString("876d9fe9-ac98-3409-8ec8-8dc9394bbaf4"), "Host");
}
