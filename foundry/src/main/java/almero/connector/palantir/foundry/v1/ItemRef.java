/*
 * Refers to one item by its resource identifier, with an optional name and prefix used only for
 * its display label. of() parses a path that must have exactly one segment, and that segment must
 * be a dataset identifier. toZeePath() builds that same one-segment path back from the identifier.
 * Instances are immutable and built through Builder, which insists on the identifier.
 */
package almero.connector.palantir.foundry.v1;

import java.util.List;
import java.util.Objects;
import java.util.StringJoiner;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import almero.connector.commons.log.SimpleLogger;
import almero.connector.commons.log.TracingContext;
import almero.connector.commons.zeepath.InvalidZeePathException;
import almero.connector.commons.zeepath.ZeePaths;
import almero.connector.palantir.foundry.v1.client.model.ResourceIdentifier;
import almero.connector.source.SourcePath;
import almero.connector.source.ZeePath;

public class ItemRef {


    private static final SimpleLogger log = SimpleLogger.of(ItemRef.class);

    /**
     * Always set, because Builder.build rejects a null identifier.
     */
    @NotNull
    private final ResourceIdentifier resourceIdentifier;

    @Nullable
    private final String name;

    @Nullable
    private final String prefix;

    private ItemRef(@NotNull ResourceIdentifier resourceIdentifier, @Nullable String name, @Nullable String prefix) {
        this.resourceIdentifier = resourceIdentifier;
        this.name = name;
        this.prefix = prefix;
    }

    /**
     * Accepts only a one-segment path whose segment is a dataset resource identifier. A
     * non-dataset identifier and any other segment count are each logged and thrown as
     * InvalidZeePathException. Name and prefix stay null.
     */
    public static ItemRef of(TracingContext ctx, ZeePath zeepath) {
        List<String> elements = ZeePaths.segments(zeepath);
        if (elements.size() == 1) {
            var rid = ResourceIdentifier.of(elements.get(0));
            if (!rid.isDataset())
                throw log.entry("foundry_zeepath_unknown_type")
                        .context(ctx)
                        .with("zeepath", zeepath)
                        .with("rid", rid)
                        .exception(InvalidZeePathException::new);
            return ItemRef.builder()
                    .resourceIdentifier(rid)
                    .build();
        } else {
            throw log.entry("foundry_zeepath_malformed")
                    .context(ctx)
                    .with("zeepath", zeepath)
                    .exception(InvalidZeePathException::new);
        }
    }

    public static Builder builder() {
        return new Builder();
    }


    @NotNull
    public ResourceIdentifier getResourceIdentifier() {
        return resourceIdentifier;
    }

    public String getRid() {
        return resourceIdentifier.getRid();
    }


    public String getPrefix() {
        return prefix;
    }

    /**
     * With prefix "p" and name "n" the label is "p/n". With no prefix it is just the name.
     */
    public String getLabel() {
        return prefix != null ? String.format("%s/%s", prefix, name) : name;
    }

    /**
     * Only the identifier goes into the path, so of(ctx, toZeePath()) gives back the same
     * identifier for a dataset ref but drops name and prefix.
     */
    @NotNull
    public ZeePath toZeePath() {
        var segments = List.of(resourceIdentifier.getRid());
        return ZeePaths.zeePath(segments);
    }

    public SourcePath toSourcePath() {
        return SourcePath.apply(toZeePath(), getLabel());
    }

    public boolean isDataset() {
        return resourceIdentifier.isDataset();
    }


    /**
     * All three fields take part, so two refs to the same identifier with different names or
     * prefixes are not equal. hashCode uses the same three fields.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ItemRef itemRef = (ItemRef) o;
        return resourceIdentifier.equals(itemRef.resourceIdentifier) && Objects.equals(name, itemRef.name) && Objects.equals(prefix, itemRef.prefix);
    }

    @Override
    public int hashCode() {
        return Objects.hash(resourceIdentifier, name, prefix);
    }

    @Override
    public String toString() {
        return new StringJoiner(", ", ItemRef.class.getSimpleName() + "[", "]")
                .add("resourceIdentifier=" + resourceIdentifier)
                .add("name='" + name + "'")
                .add("prefix='" + prefix + "'")
                .toString();
    }

    /**
     * Mutable and unchecked until build, which is the only place the required identifier is
     * enforced.
     */
    public static class Builder {

        private ResourceIdentifier resourceIdentifier;

        private String name;

        private String prefix;

        /**
         * @return this
         */
        public Builder resourceIdentifier(ResourceIdentifier value) {
            resourceIdentifier = value;
            return this;
        }

        /**
         * @return this
         */
        public Builder name(String value) {
            name = value;
            return this;
        }

        /**
         * @return this
         */
        public Builder prefix(String value) {
            prefix = value;
            return this;
        }

        /**
         * @throws NullPointerException expected : resourceIdentifier
         */
        public ItemRef build() {
            return new ItemRef(
                    Objects.requireNonNull(resourceIdentifier, "missing resource identifier (rid)"),
                    name,
                    prefix
            );
        }
    }
}
