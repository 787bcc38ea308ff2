/*
 * Keeps headers in a TreeMap with case-insensitive order, so "Accept" and "accept" are one key,
 * and names iterate in that order. getHeader returns "" for an absent header, so callers use
 * hasHeader to tell absent from empty.
 */
package http.headers;

import java.util.Collections;
import java.util.Iterator;
import java.util.TreeMap;

public class HeaderMap implements MutableHeaders {

  private byte [] body;

  private TreeMap<String, String> headers;

  public HeaderMap() {
    headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
  }

  @Override
  public Iterator<String> headerNames() {
    return Collections.unmodifiableSet(headers.keySet()).iterator();
  }

  @Override
  public void putHeader(String name, String value) {
    headers.put(name, value);
  }

  @Override
  public byte[] getBody() {
    return body;
  }

  @Override
  public boolean hasHeader(String name) {
    return headers.containsKey(name);
  }

  @Override
  public String getHeader(String name) {
    String value = headers.get(name);
    return value == null ? "" : value;
  }
}
