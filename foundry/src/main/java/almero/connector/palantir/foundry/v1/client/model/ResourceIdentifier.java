/*
 * Wraps a resource identifier string, and two instances are equal when their strings are equal.
 * Instances are made only through of(), which rejects null. The type segment is parsed again on
 * each call rather than stored, and isDataset builds on that parse.
 */
package almero.connector.palantir.foundry.v1.client.model;

import java.util.Objects;
import java.util.StringJoiner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Describes a unique identifier to resolve a foundry resource called Resource Identifier (RID).
 */
public class ResourceIdentifier {

    /**
     * The string must be "ri" plus four non-empty, dot-free segments. For example,
     * "ri.foundry.main.dataset.abc" gives the type "dataset", while "ri.a.b.c.d.e" does not match.
     */
    private static final Pattern RID_PATTERN = Pattern.compile("^ri\\.(?<service>[^.]+)\\.(?<instance>[^.]+)\\.(?<type>[^.]+)\\.(?<locator>[^.]+)$");
    private static final String DATASET = "dataset";
    private static final String TYPE_GROUP = "type";

    @NotNull
    private final String rid;

    private ResourceIdentifier(@NotNull String rid) {
        this.rid = rid;
    }

    @NotNull
    public static ResourceIdentifier of(@NotNull String rid) {
        return new ResourceIdentifier(Objects.requireNonNull(rid, "missing resource identifier (rid)"));
    }

    @NotNull
    public String getRid() {
        return rid;
    }

    @Nullable
    public String getType() {
        String value = null;
        // The match is attempted on every call, and a string that does not fit the pattern gives a
        // null type.
        Matcher matcher = RID_PATTERN.matcher(rid);
        if (matcher.matches()) {
            value = matcher.group(TYPE_GROUP);
        }
        return value;
    }

    public boolean isDataset() {
        // The comparison ignores case, so "DATASET" counts as a dataset, and a null type gives
        // false.
        return DATASET.equalsIgnoreCase(getType());
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ResourceIdentifier that = (ResourceIdentifier) o;
        // Equality compares the exact text, so it is case-sensitive, unlike isDataset.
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
