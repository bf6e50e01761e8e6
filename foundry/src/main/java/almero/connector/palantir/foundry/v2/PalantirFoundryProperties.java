/*
 * Declares the fixed set of string and tag property definitions that Foundry items can carry, and
 * exposes them together as one set.
 */
package almero.connector.palantir.foundry.v2;

import java.util.Set;

import almero.connector.property.PropertyDefinition;
import almero.connector.property.StringPropertyDefinition;
import almero.connector.property.TagPropertyDefinition;

public final class PalantirFoundryProperties {

    /**
     * Dates are declared as string properties, not as a date type.
     */
    public static final StringPropertyDefinition CREATION_DATE = PropertyDefinition.string("Creation Date");

    public static final StringPropertyDefinition MODIFICATION_DATE = PropertyDefinition.string("Modification Date");

    public static final TagPropertyDefinition FROM = PropertyDefinition.tag("From");

    public static final TagPropertyDefinition COLLECTIONS = PropertyDefinition.tag("Collections");

    public static final TagPropertyDefinition OBJECT_TYPES = PropertyDefinition.tag("Object Types");

    /**
     * Markings are a single string property, while collections, object types and projects are
     * tags.
     */
    public static final StringPropertyDefinition MARKINGS = PropertyDefinition.string("Markings");

    public static final StringPropertyDefinition ORGANIZATION = PropertyDefinition.string("Organization");

    public static final TagPropertyDefinition PROJECT = PropertyDefinition.tag("Project");

    public static final StringPropertyDefinition LOCATION = PropertyDefinition.string("Location");

    public static final StringPropertyDefinition DATASET_FORMAT = PropertyDefinition.string("Dataset Format");

    public static final StringPropertyDefinition OBJECT_TYPE_PROPERTY_MAPPING = PropertyDefinition.string("Property Mapping");

    /**
     * Set.of builds an unmodifiable set whose iteration order is unspecified, and it throws
     * IllegalArgumentException at call time if two definitions compare equal, so each constant
     * added here must differ from the others.
     */
    public static Set<PropertyDefinition> getProperties() {
        return Set.of(
                CREATION_DATE,
                MODIFICATION_DATE,
                FROM,
                COLLECTIONS,
                OBJECT_TYPES,
                MARKINGS,
                ORGANIZATION,
                PROJECT,
                LOCATION,
                DATASET_FORMAT,
                OBJECT_TYPE_PROPERTY_MAPPING);
    }
}
