/*
 * Read-only headers that also expose a response's reason text.
 */
package http.headers;

public interface ReasonSource extends Headers {

  String getReason();
}
