// Stand-in for the catalog host's connector SDK (plain stand-in, not the real SDK).
package almero.connector.dataset;

/**
 * The data type of a field.
 */
public enum DataType {
    String, Date, Integer, BigDecimal, Long, Binary, Boolean, Byte, Double, Float, Short, Timestamp, Unknown
}
