package almero.connector.commons.http.client;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.junit.jupiter.api.Test;

class HttpCsvMapperTest {

  @Test
  void quotedCellsStayWhole() throws Exception {
    List<String[]> rows = HttpCsvMapper.of().readFromString("id,text,tags\n1,\"a, b\",\"[\"\"x\"\",\n\"\"y\"\"]\"\n2,,\n");
    assertEquals(3, rows.size());
    assertArrayEquals(new String[] {"id", "text", "tags"}, rows.get(0));
    assertArrayEquals(new String[] {"1", "a, b", "[\"x\",\n\"y\"]"}, rows.get(1));
    assertArrayEquals(new String[] {"2", "", ""}, rows.get(2));
  }
}
