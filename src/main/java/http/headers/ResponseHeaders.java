/*
 * HeaderMap that also stores a response reason; getReason returns null until setReason is called.
 */
package http.headers;

public class ResponseHeaders extends HeaderMap implements ResponseDescriptor {

  private String reason;

  @Override
  public String getReason() {
    return reason;
  }

  @Override
  public void setStatusCode(short statusCode) {

  }

  @Override
  public void setReason(String reason) {
    this.reason = reason;
  }
}
