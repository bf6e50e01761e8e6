/*
 * Wraps a resource identifier string and extracts its type segment by regex on each call, without
 * validating the string when it is built. Equality and hashing use the raw string alone, so
 * identifiers differing only in letter case are unequal even though isDataset ignores case.
 */
package almero.connector.palantir.foundry.v2.client.model.v1;

import java.util.Objects;
import java.util.StringJoiner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Class to get the type of the Foundry resource identifier.
 * <br>
 * <br>The rid locator is not checked for being well-formatted.
 */
public class ResourceIdentifier {

    /**
     * Needs exactly five dot-separated, non-empty segments, the first being ri; any extra or
     * missing segment makes the match fail.
     */
    private static final Pattern RID_PATTERN = Pattern.compile("^ri\\.(?<service>[^.]+)\\.(?<instance>[^.]+)\\.(?<type>[^.]+)\\.(?<locator>[^.]+)$");

    private static final String DATASET = "dataset";
    private static final String TYPE_GROUP = "type";

    @NotNull
    private final String rid;

    /**
     * Unlike of, this constructor does not reject null.
     */
    public ResourceIdentifier(@NotNull String rid) {
        this.rid = rid;
    }

    @NotNull
    public static ResourceIdentifier of(@NotNull String rid) {
        Objects.requireNonNull(rid, "missing resource identifier (rid)");
        return new ResourceIdentifier(rid);
    }

    @NotNull
    public String getRid() {
        return rid;
    }

    @Nullable
    public String getType() {
        String value = null;

        final Matcher matcher = RID_PATTERN.matcher(rid);

        // matches needs the whole string to fit, so ri.a.b.dataset.c yields dataset while
        // ri.a.b.dataset.c.d yields null.
        if (matcher.matches()) {
            value = matcher.group(TYPE_GROUP);
        }

        return value;
    }

    public boolean isDataset() {
        // Calling on the constant means a null type just returns false.
        return DATASET.equalsIgnoreCase(getType());
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        final ResourceIdentifier that = (ResourceIdentifier) o;
        return rid.equals(that.rid);
    }

    @Override
    public int hashCode() {
        return Objects.hash(rid);
    }

    @Override
    public String toString() {
        return new StringJoiner(", ", ResourceIdentifier.class.getSimpleName() + "[", "]")
                .add("rid='" + rid + "'")
                .toString();
    }

}
