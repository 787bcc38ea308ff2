/*
 * Read-only header access: name iteration, body bytes, single-name lookups.
 */
package http.headers;

import java.util.Iterator;

public interface Headers {

  Iterator<String> headerNames();

  byte[] getBody();

  boolean hasHeader(String name);

  String getHeader(String name);
}
