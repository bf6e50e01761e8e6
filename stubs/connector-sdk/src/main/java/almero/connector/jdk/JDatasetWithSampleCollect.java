// Stand-in for the catalog host's connector SDK (plain stand-in, not the real SDK).
package almero.connector.jdk;

import java.util.Iterator;
import java.util.Optional;

import almero.connector.sample.DataSample;
import almero.connector.source.SourceItem;
import almero.connector.source.SourcePath;
import almero.connector.source.ZeePath;

/**
 * First generation connector: lists, extracts and samples datasets.
 */
public abstract class JDatasetWithSampleCollect {

    public abstract Iterator<SourcePath> doInventory();

    public abstract Iterable<SourceItem> doExtractItems(ZeePath path);

    public abstract Optional<DataSample> sampleData(ZeePath path, int sampleSize);
}
