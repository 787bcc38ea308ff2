/*
 * Writable response headers that also take a status code and reason.
 */
package http.headers;

public interface ResponseDescriptor extends MutableHeaders, ReasonSource {

  void setStatusCode(short statusCode);

  void setReason(String reason);
}
