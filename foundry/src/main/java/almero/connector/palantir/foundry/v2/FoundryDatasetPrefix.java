/*
 * Pairs each dataset category constant with the lowercase string that getValue returns.
 */
package almero.connector.palantir.foundry.v2;

public enum FoundryDatasetPrefix {
    ONTOLOGY("ontology"),
    RAW("raw");

    private final String value;

    FoundryDatasetPrefix(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

}
