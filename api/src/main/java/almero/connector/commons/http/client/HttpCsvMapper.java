package almero.connector.commons.http.client;

import com.fasterxml.jackson.databind.MappingIterator;
import com.fasterxml.jackson.dataformat.csv.CsvMapper;
import com.fasterxml.jackson.dataformat.csv.CsvParser;

import java.io.IOException;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Reads a CSV body (e.g. a table read in the CSV format) into rows of cells.
 */
public final class HttpCsvMapper {
  private static final HttpCsvMapper INSTANCE = new HttpCsvMapper();

  private final CsvMapper mapper = new CsvMapper().enable(CsvParser.Feature.WRAP_AS_ARRAY);

  private HttpCsvMapper() {
  }

  public static HttpCsvMapper of() {
    return INSTANCE;
  }

  /**
   * Every row as an array of its cells, the header row first. A quoted cell is kept whole (with
   * its separators and line breaks) and without its quotes.
   *
   * @return no rows for a null body
   * @throws IOException when the text is not valid CSV
   */
  @NotNull
  public List<String[]> readFromString(@Nullable String content) throws IOException {
    if (content == null) {
      return List.of();
    }
    try (MappingIterator<String[]> rows = mapper.readerFor(String[].class).readValues(content)) {
      return rows.readAll();
    }
  }
}
