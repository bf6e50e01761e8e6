// Stand-in for the catalog host's connector SDK (plain stand-in, not the real SDK).
package almero.connector;

/**
 * An extracted item.
 */
public interface Item {
}
