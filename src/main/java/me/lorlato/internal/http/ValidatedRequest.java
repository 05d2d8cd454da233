/*
 * Checks the response status and media type against optional expectations and reports a mismatch
 * as a ValidationException through getError. An ErrorCallback gets onResponse on success and
 * onError with the error otherwise. A plain ResponseCallback gets onResponse in either case.
 */
package me.lorlato.internal.http;

import java.util.ArrayList;
import java.util.Arrays;

public class ValidatedRequest extends HttpRequest {

  private int[] expectedStatusCodes;
  private ArrayList<String> expectedContentTypes;

  public ValidatedRequest(String method, String uri) {
    super(method, uri);
  }

  public void setExpectedContentTypes(ArrayList<String> contentTypes) {
    this.expectedContentTypes = contentTypes;
  }

  @Override
  public void setCallback(final ResponseCallback callback) {
    // The wrapper calls getError after the request has run, so validation happens before it
    // decides between onResponse and onError.
    if (callback != null && callback instanceof ErrorCallback) {
      super.setCallback(new ResponseCallback() {

        @Override
        public void onResponse(HttpRequest request, Object response) {
          Exception error = ValidatedRequest.this.getError();
          if (error == null) {
            callback.onResponse(request, response);
          } else {
            ((ErrorCallback) callback).onError(request, error);
          }
        }

      });
    } else {
      super.setCallback(callback);
    }
  }

  @Override
  public Exception getError() {
    // Validation runs only while no error is stored and repeats on each call until a failure is
    // stored. For example, application/json; charset=utf-8 gives application/json and passes,
    // while a missing header gives null and fails whenever types are expected.
    if (error == null) {
      int statusCode = getResponseCode();
      String contentType = getResponseHeader("Content-Type");
      // The media type alone, without parameters such as a charset.
      String mediaType = contentType == null ? null : contentType.split(";")[0].trim();
      // Status is checked before content type, and with neither expectation set no error is added.
      // The media type is compared by exact string equality.
      if (expectedStatusCodes != null && !containsStatus(expectedStatusCodes, statusCode)) {
        error = new ValidationException("Expected status code " + Arrays.toString(expectedStatusCodes)
                + ", got " + statusCode);
      } else if (expectedContentTypes != null && !expectedContentTypes.contains(mediaType)) {
        error = new ValidationException("Expected Content-Type " + Arrays.toString(expectedContentTypes.toArray())
                + ", got " + contentType);
      }
    }
    return super.getError();
  }

  /**
   * Linear search; an empty array matches no status.
   */
  protected static boolean containsStatus(int[] expectedStatusCodes, int statusCode) {
    boolean result = false;
    for (int expected : expectedStatusCodes) {
      if (statusCode == expected) {
        result = true;
        break;
      }
    }
    return result;
  }

  /**
   * For callbacks that want failures reported apart from successful responses.
   */
  public interface ErrorCallback extends ResponseCallback {
    public void onError(HttpRequest request, Exception e);
  }

}
