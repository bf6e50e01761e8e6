// Stand-in for the catalog host's connector SDK (plain stand-in, not the real SDK).
package almero.connector.property;

/**
 * The definition of a catalog property an item may carry.
 */
public interface PropertyDefinition {

    String getLabel();

    static StringPropertyDefinition string(String label) {
        return new StringPropertyDefinition(label);
    }

    static TagPropertyDefinition tag(String label) {
        return new TagPropertyDefinition(label);
    }
}
