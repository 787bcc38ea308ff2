package http.headers;

public interface MutableAcceptHeader extends MutableHeaders, AcceptHeaderSource {

  /**
   * Replaces the Accept value; implementations may reject null, as AcceptHeader does.
   */
  void setAccept(String acceptHeader);
}
