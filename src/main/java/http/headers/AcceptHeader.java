package http.headers;

public class AcceptHeader extends HeaderMap implements MutableAcceptHeader {

  /**
   * Starts as "*" and the setter refuses null, so getResourceDescriptor never returns null.
   */
  private String resourceDescriptor = "*";

  @Override
  public String getResourceDescriptor() {
    return resourceDescriptor;
  }

  @Override
  public void setResourceDescriptor(String resourceDescriptor) {
    // Rejecting null here is what keeps getResourceDescriptor non-null for callers.
    if (resourceDescriptor == null) throw new IllegalArgumentException("http resource descriptor must not be null");
    this.resourceDescriptor = resourceDescriptor;
  }
}
