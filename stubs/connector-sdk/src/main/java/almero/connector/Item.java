// Stand-in for the catalog host's connector SDK (plain stand-in, not the real SDK).
package almero.connector;

import almero.connector.common.ItemIdentifier;

/**
 * An extracted item.
 */
public interface Item {

    ItemIdentifier getId();

    String getName();
}
