// Stand-in for the catalog host's connector SDK (plain stand-in, not the real SDK).
package almero.connector.common;

import java.util.Map;
import java.util.Objects;

import lombok.Getter;

/**
 * Identifies a data source by its technology and properties. Two identifiers with the same values are
 * equal whatever their class, so one the host builds equals a connector's subclass instance.
 */
@Getter
public class DataSourceIdentifier {
    private final String technology;
    private final Map<String, String> properties;

    public DataSourceIdentifier(String technology, Map<String, String> properties) {
        this.technology = technology;
        this.properties = Map.copyOf(properties);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof DataSourceIdentifier)) return false;
        DataSourceIdentifier that = (DataSourceIdentifier) o;
        return Objects.equals(technology, that.technology) && Objects.equals(properties, that.properties);
    }

    @Override
    public int hashCode() {
        return Objects.hash(technology, properties);
    }

    @Override
    public String toString() {
        return "DataSourceIdentifier(technology=" + technology + ", properties=" + properties + ")";
    }
}
