// Stand-in for the catalog host's connector SDK (plain stand-in, not the real SDK).
package almero.connector.inventory;

import java.util.stream.Stream;

import lombok.Value;

import almero.connector.Item;

/**
 * The items a connection extracted.
 */
@Value
public class ExtractionResponse {
    Stream<Item> items;
}
