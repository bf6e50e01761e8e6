// Stand-in for the catalog host's connector SDK (plain stand-in, not the real SDK).
package almero.connector.sample;

/**
 * The type of a sampled column.
 */
public enum SampleFieldType {
    STRING, DATE, NUMBER, BINARY, BOOLEAN, TIMESTAMP, UNKNOWN
}
