package almero.connector.commons.http.client.auth;

import java.io.IOException;
import java.net.http.HttpClient;

import org.jetbrains.annotations.NotNull;

/**
 * How the requests to an API authenticate: the value of their {@code Authorization} header.
 */
public interface AuthHandler {

  /**
   * The value of the {@code Authorization} header of the next request.
   *
   * @param client the HTTP client of the API, through which a handler fetches its token when it
   *     needs one
   * @throws IOException when the token cannot be obtained
   */
  @NotNull
  String authorization(@NotNull HttpClient client) throws IOException;
}
