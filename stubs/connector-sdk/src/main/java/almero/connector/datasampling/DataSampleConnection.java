// Stand-in for the catalog host's connector SDK (plain stand-in, not the real SDK).
package almero.connector.datasampling;

/**
 * A connection that samples the rows of items.
 */
public interface DataSampleConnection extends AutoCloseable {

    DataSampleResponse collectDataSample(DataSampleRequest request);
}
