package http.headers;

public class AcceptHeader extends HeaderMap implements MutableAcceptHeader {

  /**
   * Starts as "*" and setAccept refuses null, so getAccept never returns null.
   */
  private String accept = "*";

  @Override
  public String getAccept() {
    return accept;
  }

  @Override
  public void setAccept(String accept) {
    // Rejecting null here is what keeps getAccept non-null for callers.
    if (accept == null) throw new IllegalArgumentException("http resource descriptor must not be null");
    this.accept = accept;
  }
}
