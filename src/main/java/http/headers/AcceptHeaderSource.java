package http.headers;

/**
 * Read-only view of the headers that also exposes the http resource descriptor (the request URI).
 */
public interface AcceptHeaderSource extends Headers {

  String getResourceDescriptor();
}
