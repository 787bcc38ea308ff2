package http.headers;

public interface MutableAcceptHeader extends MutableHeaders, AcceptHeaderSource {

  /**
   * Replaces the http resource descriptor; implementations may reject null, as AcceptHeader does.
   */
  void setResourceDescriptor(String resourceDescriptor);
}
