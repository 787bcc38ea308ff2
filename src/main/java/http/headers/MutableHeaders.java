/*
 * Adds header writing to the read-only Headers view.
 */
package http.headers;

public interface MutableHeaders extends Headers {

  void putHeader(String name, String value);
}
