// Stand-in for the catalog host's connector SDK (plain stand-in, not the real SDK).
package almero.connector.filter;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Compiles filter text: comparisons {@code key = 'text'} or {@code key != 'text'} joined by
 * {@code and} / {@code or}, {@code and} binding tighter. A quote inside a text is written twice.
 * A key outside the parser's keys, or text that does not follow the grammar, throws
 * IllegalArgumentException. A parser made with no keys accepts any key.
 */
public final class FilterParser {

    private final Set<FilterKey> keys;

    private FilterParser(Set<FilterKey> keys) {
        this.keys = keys;
    }

    public static FilterParser of(FilterKey... keys) {
        return new FilterParser(Set.of(keys));
    }

    public Filter compile(String text) {
        return new Parse(text).filter();
    }

    private final class Parse {
        private final String text;
        private int pos;

        Parse(String text) {
            this.text = text == null ? "" : text;
        }

        Filter filter() {
            Filter result = or();
            skipSpaces();
            if (pos < text.length())
                throw error("unexpected text");
            return result;
        }

        private Filter or() {
            List<Filter> operands = new ArrayList<>(List.of(and()));
            while (keyword("or"))
                operands.add(and());
            return operands.size() == 1 ? operands.get(0) : new Filter.Junction(false, operands);
        }

        private Filter and() {
            List<Filter> operands = new ArrayList<>(List.of(comparison()));
            while (keyword("and"))
                operands.add(comparison());
            return operands.size() == 1 ? operands.get(0) : new Filter.Junction(true, operands);
        }

        private Filter comparison() {
            skipSpaces();
            int start = pos;
            while (pos < text.length() && (Character.isLetterOrDigit(text.charAt(pos)) || "_.-".indexOf(text.charAt(pos)) >= 0))
                pos++;
            if (start == pos)
                throw error("key expected");
            FilterKey key = FilterKey.of(text.substring(start, pos));
            if (!keys.isEmpty() && !keys.contains(key))
                throw error("unknown key '" + key + "'");
            skipSpaces();
            boolean equal;
            if (text.startsWith("!=", pos)) {
                equal = false;
                pos += 2;
            } else if (text.startsWith("=", pos)) {
                equal = true;
                pos += 1;
            } else {
                throw error("'=' or '!=' expected");
            }
            return new Filter.Comparison(key, equal, FilterValue.text(quoted()));
        }

        private String quoted() {
            skipSpaces();
            if (pos >= text.length() || text.charAt(pos) != '\'')
                throw error("quoted text expected");
            StringBuilder value = new StringBuilder();
            pos++;
            while (true) {
                if (pos >= text.length())
                    throw error("unterminated text");
                char c = text.charAt(pos++);
                if (c == '\'') {
                    if (pos < text.length() && text.charAt(pos) == '\'') {
                        pos++;
                    } else {
                        return value.toString();
                    }
                }
                value.append(c);
            }
        }

        private boolean keyword(String word) {
            skipSpaces();
            int end = pos + word.length();
            if (text.regionMatches(true, pos, word, 0, word.length())
                    && (end == text.length() || Character.isWhitespace(text.charAt(end)))) {
                pos = end;
                return true;
            }
            return false;
        }

        private void skipSpaces() {
            while (pos < text.length() && Character.isWhitespace(text.charAt(pos)))
                pos++;
        }

        private IllegalArgumentException error(String message) {
            return new IllegalArgumentException("Invalid filter \"" + text + "\" at " + pos + ": " + message);
        }
    }
}
