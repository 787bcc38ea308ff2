package http.headers;

/**
 * Read-only view of the headers that also exposes the Accept value.
 */
public interface AcceptHeaderSource extends Headers {

  String getAccept();
}
